// Stand-in for Tencent MTA's StatReportStrategy (closed analytics SDK): the one send strategy the app names.
package com.tencent.stat;

public enum StatReportStrategy {
    PERIOD
}

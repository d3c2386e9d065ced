// Stand-in for Tencent MTA's MtaSDkException (closed analytics SDK): the checked error of startStatService, never thrown here.
package com.tencent.stat;

public class MtaSDkException extends Exception {
}

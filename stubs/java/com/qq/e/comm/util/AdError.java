// Stand-in for GDT's AdError (closed ad SDK): the code and message of an ad that was not served.
package com.qq.e.comm.util;

public class AdError {

    /** The only answer of the stand-ins: no ad is served. */
    public static final int NO_AD = 1;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /** The answer every ad request gets from these stand-ins. */
    public static AdError noAd() {
        return new AdError(NO_AD, "no ad is served (ad SDK stand-in)");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

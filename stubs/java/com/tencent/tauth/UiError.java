// Stand-in for the QQ open SDK's UiError (closed share/sign-in SDK): a failed QQ request; the app reads nothing from it.
package com.tencent.tauth;

public class UiError {

    public UiError(int errorCode, String errorMessage, String errorDetail) {
    }
}

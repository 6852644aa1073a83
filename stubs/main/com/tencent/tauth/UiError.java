// Stand-in for the Tencent QQ SDK's com.tencent.tauth.UiError, written from LoadActivity: why a
// QQ request failed.
package com.tencent.tauth;

public class UiError
{
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString()
    {
        return "UiError " + errorCode + ": " + errorMessage;
    }
}

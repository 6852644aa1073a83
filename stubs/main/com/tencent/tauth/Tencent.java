// Stand-in for the Tencent QQ SDK's com.tencent.tauth.Tencent, written from LoadActivity. There is
// no QQ here: a login signs nobody in and answers with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent
{
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context)
    {
        return new Tencent();
    }

    /**
     * Unlike the QQ SDK, which opens a QQ sign-in, this always calls onError at once with code -1.
     */
    public void login(Activity activity, String scope, IUiListener listener)
    {
        listener.onError(new UiError(-1, "QQ sign-in is not available"));
    }

    public QQToken getQQToken()
    {
        return token;
    }
}

// Stand-in for the Tencent QQ SDK's com.tencent.connect.UserInfo, written from LoadActivity. No
// token here is ever signed in, so the profile request answers with an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo
{
    public UserInfo(Context context, QQToken token)
    {
    }

    public void getUserInfo(IUiListener listener)
    {
        listener.onError(new UiError(-1, "not signed in to QQ"));
    }
}

// Stand-in for the Tencent QQ SDK's com.tencent.connect.auth.QQAuth, written from LoadActivity:
// it signs nobody in.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth
{
    public static QQAuth createInstance(String appId, Context context)
    {
        return new QQAuth();
    }
}

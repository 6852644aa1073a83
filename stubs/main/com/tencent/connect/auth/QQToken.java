// Stand-in for the Tencent QQ SDK's com.tencent.connect.auth.QQToken, written from LoadActivity:
// the app's token, never signed in.
package com.tencent.connect.auth;

public class QQToken
{
}

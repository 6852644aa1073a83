// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.WeiboAuthListener, written from
// LoadActivity: the answer to a Weibo sign-in (nothing here starts one).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener
{
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}

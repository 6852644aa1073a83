// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.exception.WeiboException, written from
// LoadActivity: a failed Weibo request.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException
{
}

package com.telrara.usercenter;

/**
 * 状态改变监听器接口
 * 
 */
public interface OnChangedListener {
	abstract void OnChanged(boolean CheckState);
}

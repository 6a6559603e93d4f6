package com.teltalio.message;

/**
 * 应用当前所处的状态
 */
public enum AppliactionState {
	// 在前台
	ApplicationInFound,
	// 在后台或已关闭
	ApplicationInBackOrClose
}

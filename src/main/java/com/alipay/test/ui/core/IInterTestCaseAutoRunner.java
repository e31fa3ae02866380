package com.alipay.test.ui.core;

import android.app.Activity;

/** 
 * 根据输入的测试组件，执行测试用例的接口
 */
public interface IInterTestCaseAutoRunner {

	/**
	 * 测试用例选择框list
	 * 
	 * @param Context
	 *            当前上下文
	 */
	public void autoRunWithActivity(Activity Context);
}

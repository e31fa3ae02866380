package com.alipay.test.ui.core;

import android.app.Activity;

/** 
 * 测试用例执行interface
 */
public interface ITestCaseRunner {

	/**
	 * 单个测试用例子类TestCase执行总入口，通过反射方法执行具体的测试用例
	 * 
	 * @param activity
	 *            Android的activity
	 */
	public void execute(Activity activity);
}

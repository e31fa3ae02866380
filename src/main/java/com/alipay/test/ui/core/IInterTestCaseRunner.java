package com.alipay.test.ui.core;

import android.app.Activity;

import java.util.List;

/** 
 * 根据输入的测试组件，执行测试用例的接口
 */
public interface IInterTestCaseRunner {

	/**
	 * 测试用例选择框list
	 * 
	 * @param Context
	 *            当前上下文
	 * @param caseArray
	 *            测试用例名字列表
	 */
	public void runWithActivity(Activity Context, List<String> caseArray);
}

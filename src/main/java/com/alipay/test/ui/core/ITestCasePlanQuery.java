package com.alipay.test.ui.core;

import java.util.List;

/**
 * 查询测试用例对象
 */
public interface ITestCasePlanQuery {

	/**
	 * 查询方案名字列表
	 * 
	 * @return 方案名字列表
	 */
	public List<String> queryTestPlanList();

	/**
	 * 查询方案名字列表
	 * 
	 * @param sName
	 *            测试方案组名
	 * @return 方案名字列表
	 */
	public List<String> queryPlanCaseName(String sName);
}

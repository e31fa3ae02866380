package com.alipay.test.ui.core;

import android.content.Context;

/**
 * 
 *服务器定义
 */
public interface IWebServer {

	/**
	 * 设置Context
	 * 
	 * @param context
	 */
	public void setContext(Context context);

	/**
	 * 启动服务器
	 */
	public void start();

	/**
	 * 关闭服务器
	 */
	public void close();

	/**
	 * 设置是否以守护线程运行
	 */
	public void setDaemon(boolean daemon);
}

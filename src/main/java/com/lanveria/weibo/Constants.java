/*
 * Holds the app key, redirect URL and scope that WeiboHelper passes to AuthInfo.
 */
package com.lanveria.weibo;

public interface Constants {
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY"; 
	public static final String REDIRECT_URL = "http://redirect.example/mobilecn/application/pccn.jt.php";
	public static final String SCOPE = "";
}

// Stand-in for WeChat's sign-in server (api.weixin.qq.com), which WXEntryActivity asks for a
// user's token and info after the WeChat app answers with a code: a small HTTP server on
// 127.0.0.1. sns/oauth2/access_token trades a code it knows, once, for a fresh access_token and
// that user's openid when the appid and secret match; sns/userinfo answers the user behind a
// token. Anything else gets WeChat's error shape (errcode, errmsg). It knows no user until a
// test's own addUser call adds one. Tests point the system property "wechat.api.base" at
// baseUrl().
package com.tencent.mm.sdk.server;

import com.lanveria.payserver.PayServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatApiServer {
	private final HttpServer server;
	private final String appId;
	private final String secret;
	/** The user each code signs in, and each token's user. */
	private final Map<String, JSONObject> codes = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, JSONObject> tokens = new ConcurrentHashMap<String, JSONObject>();

	private WechatApiServer(String appId, String secret) throws IOException {
		this.appId = appId;
		this.secret = secret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sns/oauth2/access_token", PayServer.handler(new PayServer.Answer() {
			public JSONObject answer(Map<String, String> query) throws JSONException {
				return accessToken(query);
			}
		}));
		server.createContext("/sns/userinfo", PayServer.handler(new PayServer.Answer() {
			public JSONObject answer(Map<String, String> query) throws JSONException {
				return userInfo(query);
			}
		}));
	}

	/** Starts a server for the app with this appid and secret. */
	public static WechatApiServer start(String appId, String secret) throws IOException {
		WechatApiServer wechatServer = new WechatApiServer(appId, secret);
		wechatServer.server.start();
		return wechatServer;
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The user that the code signs in, once. */
	public void addUser(String code, String openId, String nickname, int sex, String headImgUrl) throws JSONException {
		codes.put(code, new JSONObject().put("openid", openId).put("nickname", nickname).put("sex", sex)
				.put("headimgurl", headImgUrl));
	}

	private JSONObject accessToken(Map<String, String> query) throws JSONException {
		if (!appId.equals(query.get("appid")) || !secret.equals(query.get("secret"))) {
			return error(40125, "invalid appid or secret");
		}
		if (!"authorization_code".equals(query.get("grant_type"))) {
			return error(40002, "invalid grant_type");
		}
		String code = query.get("code");
		JSONObject user = code == null ? null : codes.remove(code);
		if (user == null) {
			return error(40029, "invalid code");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return new JSONObject().put("access_token", token).put("expires_in", 7200).put("openid", user.getString("openid"))
				.put("scope", "snsapi_userinfo");
	}

	private JSONObject userInfo(Map<String, String> query) throws JSONException {
		String token = query.get("access_token");
		JSONObject user = token == null ? null : tokens.get(token);
		if (user == null) {
			return error(40001, "invalid access_token");
		}
		if (!user.getString("openid").equals(query.get("openid"))) {
			return error(40003, "invalid openid");
		}
		return user;
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("errcode", code).put("errmsg", message);
	}
}

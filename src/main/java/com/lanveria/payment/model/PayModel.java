/*
 * Reads one pay method from the pay list's JSON into fields that can only be read; fromJson is the
 * only way to fill them.
 */
package com.lanveria.payment.model;

import org.json.JSONObject;

/**
 * One pay method of the pay list: {"pmode", "name", "payType" ("sdk" or "web"), "payUrl",
 * "imageUrl", "imgLocol" (1: imageUrl is a drawable's name), "showVaule"}.
 */
public class PayModel {
	private String pmode;
	private String name;
	private String payType;
	private String payUrl;
	private String imageUrl;
	private int imgLocol;
	private String showVaule;

	public static PayModel fromJson(JSONObject json) {
		PayModel model = new PayModel();
		// Missing keys don't fail: optString gives an empty string and optInt gives 0, so check
		// getPmode or getPayType for emptiness.
		model.pmode = json.optString("pmode");
		model.name = json.optString("name");
		model.payType = json.optString("payType");
		model.payUrl = json.optString("payUrl");
		model.imageUrl = json.optString("imageUrl");
		model.imgLocol = json.optInt("imgLocol");
		model.showVaule = json.optString("showVaule");
		return model;
	}

	public String getPmode() {
		return pmode;
	}

	public String getName() {
		return name;
	}

	public String getPayType() {
		return payType;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Returns the int, not a boolean; 1 means imageUrl names a drawable.
	 */
	public int isImgLocol() {
		return imgLocol;
	}

	public String getShowVaule() {
		return showVaule;
	}
}

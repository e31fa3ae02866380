/*
 * The ad kinds GodSDKAds takes; it names the kind in its answer.
 */
package com.lanveria.godsdk.core;

public enum AdsType {
	AD_TYPE_BANNER, AD_TYPE_FULLSCREEN, AD_TYPE_OFFERWALL
}

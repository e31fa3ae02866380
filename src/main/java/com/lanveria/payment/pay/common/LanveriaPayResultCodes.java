/*
 * Lists the outcome codes that result callbacks pass to onSuccess and onFailure.
 */
package com.lanveria.payment.pay.common;

public enum LanveriaPayResultCodes
{
	/**
	 * 支付成功
	 */
	STATUS_SUCCESS, 
	
	/**
	 * 支付取消
	 */
	STATUS_CANCEL,
	
	/**
	 * 支付失败
	 */
	STATUS_FAILURE,
	
	/**
	 * 创建短信订单失败
	 */
	STATUS_SMS_CREATE_ORDER_FAILED,
	
	/**
	 * 加载失败
	 */
	STATUS_LOADING_FAILED;
}

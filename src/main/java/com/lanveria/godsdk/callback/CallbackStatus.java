/*
 * Carries the outcome of one callback. obtain always makes a new instance, and the setters then
 * fill it. Only extras can be read back; the other values show only through toString.
 */
package com.lanveria.godsdk.callback;

import java.util.Map;

/**
 * The status a plugin reports with each callback: a main status (10000/10100 account,
 * 20000/20100 pay, 30000/30100 special calls), a plugin's own sub status, a message and extras.
 */
public class CallbackStatus {
	private int mainStatus;
	private int subStatus;
	private String msg;
	private Map<String, String> extras;

	public static CallbackStatus obtain() {
		return new CallbackStatus();
	}

	public void setMainStatus(int mainStatus) {
		this.mainStatus = mainStatus;
	}

	public void setSubStatus(int subStatus) {
		this.subStatus = subStatus;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	@Override
	public String toString() {
		// A null msg or null extras prints as "null", and a status never set prints as 0.
		return "CallbackStatus{main=" + mainStatus + ", sub=" + subStatus + ", msg=" + msg
				+ ", extras=" + extras + "}";
	}
}

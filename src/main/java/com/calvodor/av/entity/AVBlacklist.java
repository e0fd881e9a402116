/*
 * Holds one blocked account and the time it was added; toString prints both inside Blacklist[...].
 */
package com.calvodor.av.entity;

public class AVBlacklist {

	/**
	 * 黑名单用户帐号
	 */
	public String number;
	
	/**
	 * 黑名单用户添加时间
	 */
	public long addTime;

	@Override
	public String toString() {
		return new StringBuffer().append("Blacklist[")
				.append("number=").append(number)
				.append(", addTime=").append(addTime).append("]").toString();
	}
}

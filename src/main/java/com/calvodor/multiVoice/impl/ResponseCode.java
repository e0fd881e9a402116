/*
 * Adds two message error codes to the response codes inherited from the base API interface.
 */
package com.calvodor.multiVoice.impl;

import com.calvodor.sdkbase.ZalveToBaseApiResponseCode;

public interface ResponseCode extends ZalveToBaseApiResponseCode {

	/** 以下为消息错误code值 */
	int ILLEGAL_RECEIVER = 1006; // 非法的接收方
	int SEND_MMS_FAILED = 2002; // 发送彩信失败
}

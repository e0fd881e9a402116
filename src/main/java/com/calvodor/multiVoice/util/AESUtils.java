/*
 * Encrypts strings with the AES helper into hexadecimal text and decrypts such text back. Each
 * call builds a new helper from the static secretKey and iv, so reassigning either field changes
 * every later call. Any exception is printed, logged as a warning and turned into a null result.
 */
package com.calvodor.multiVoice.util;

import com.calvodor.sdkbase.ZalveToLog;

public class AESUtils {
	public static final String TAG = AESUtils.class.getSimpleName();

	public static String iv = "%^&*()xStw_GYUI<"; // 填充向量
	public static String secretKey = "YOUR_SECRET_KEY!"; // 密钥

	/** 对指定字符串进行AES加密 */
	public static String aesEncrypt(String content) {
		AES aes = AES.getInstance(secretKey.getBytes(), iv.getBytes(), 1);
		try {
			// A null content throws here, inside the try, so it also yields null.
			byte[] enc = aes.encrypt(content.getBytes());
			return AES.toHexString(enc);
		} catch (Exception e) {
			e.printStackTrace();
			ZalveToLog.w(TAG, "en--exception info=" + e.getMessage());
			return null;
		}
	}

	/** 将十六进制的字符串进行AES解密 */
	public static String aesDecrypt(String hexContent) {
		AES aes = AES.getInstance(secretKey.getBytes(), iv.getBytes(), 1);
		try {
			byte[] dec = aes.decrypt(AES.fromHexString(hexContent));
			return new String(dec);
		} catch (Exception e) {
			e.printStackTrace();
			ZalveToLog.w(TAG, "de--exception info=" + e.getMessage());
			return null;
		}
	}
}

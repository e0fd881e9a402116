package com.calvodor.multiVoice.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher over a fixed key and IV. Mode 1 is CBC with PKCS5 padding; any other mode is ECB with
 * PKCS5 padding, which ignores the IV.
 */
public class AES {

	public static final int MODE_CBC = 1;

	private final SecretKeySpec keySpec;
	private final IvParameterSpec ivSpec;
	private final int mode;

	private AES(byte[] key, byte[] iv, int mode) {
		this.keySpec = new SecretKeySpec(key, "AES");
		this.ivSpec = new IvParameterSpec(iv);
		this.mode = mode;
	}

	public static AES getInstance(byte[] key, byte[] iv, int mode) {
		return new AES(key, iv, mode);
	}

	public byte[] encrypt(byte[] data) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, data);
	}

	private byte[] doFinal(int opmode, byte[] data) throws Exception {
		Cipher cipher;
		if (mode == MODE_CBC) {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(opmode, keySpec, ivSpec);
		} else {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(opmode, keySpec);
		}
		return cipher.doFinal(data);
	}

	/** 字节数组转为小写十六进制字符串 */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(b & 0x0f, 16));
		}
		return sb.toString();
	}

	/** 十六进制字符串转为字节数组 */
	public static byte[] fromHexString(String hex) {
		int len = hex.length() / 2;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}
}

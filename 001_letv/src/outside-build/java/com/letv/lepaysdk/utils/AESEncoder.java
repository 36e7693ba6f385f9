/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of the
 * given string as the key, and carries the ciphertext as Base64. Each checked failure, whether in
 * key setup or in the cipher step, is printed and then rethrown as a LePaySDKException with state
 * 6, the same number HandleUtils maps to its AES error text.
 */
package com.letv.lepaysdk.utils;

import android.util.Base64;

import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePaySDKException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes工具类， base64加密后使用
 * */
public class AESEncoder {

	public static final String KEY_ALGORITHM = "AES";

	public static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";// 默认的加密算法

	/** AES加密操作 */
	public static String encrypt(String content, String aeskey) throws LePaySDKException {

		// One exception object is made up front and thrown from whichever catch runs, so callers
		// see state 6 whatever the cause.
		LePaySDKException lePaySDKException = new LePaySDKException();
		Cipher cipher = null;
		try {
			// AES accepts only keys of 16, 24 or 32 bytes, so a key string of 16 ASCII characters
			// gives AES-128; any other byte length fails at init with InvalidKeyException and
			// becomes state 6.
			Key key = new SecretKeySpec(aeskey.getBytes("utf-8"), KEY_ALGORITHM);
			cipher = Cipher.getInstance(CIPHER_ALGORITHM);// 创建密码器
			cipher.init(Cipher.ENCRYPT_MODE, key);// 初始化

		} catch (UnsupportedEncodingException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		} catch (NoSuchAlgorithmException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		} catch (NoSuchPaddingException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		} catch (InvalidKeyException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		}
		try {
			// The plaintext is turned into bytes with the platform's default charset;
			// Base64.DEFAULT inserts line breaks and ends with a newline, so the returned text can
			// contain them.
			return Base64.encodeToString(cipher.doFinal(content.getBytes()), Base64.DEFAULT);
		} catch (IllegalBlockSizeException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		} catch (BadPaddingException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		}
	}

	/** AES解密操作 */
	public static String decrypt(String data, String aeskey) throws LePaySDKException {

		LePaySDKException lePaySDKException = new LePaySDKException();
		Key key = null;
		Cipher cipher = null;
		try {
			key = new SecretKeySpec(aeskey.getBytes("utf-8"), KEY_ALGORITHM);
			cipher = Cipher.getInstance(CIPHER_ALGORITHM);// 创建密码器
			cipher.init(Cipher.DECRYPT_MODE, key);// 初始化

		} catch (UnsupportedEncodingException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		} catch (InvalidKeyException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		} catch (NoSuchAlgorithmException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		} catch (NoSuchPaddingException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		}
		try {
			// Base64.DEFAULT decoding skips line breaks, and the plaintext is rebuilt with the
			// default charset; a wrong key or altered data usually fails with BadPaddingException
			// and becomes state 6, while malformed Base64 raises IllegalArgumentException, which
			// is not caught here.
			return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
		} catch (IllegalBlockSizeException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		} catch (BadPaddingException e) {
			lePaySDKException.setExceptionState(6);
			e.printStackTrace();
			throw lePaySDKException;
		}
	}


}

/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text, and checks the length of a trade's AES key. encrypt and decrypt build the key
 * from the UTF-8 bytes of the key string. Every failure, whether in cipher setup or in the cipher
 * step, prints its stack trace and is rethrown as a LePaySDKException with state 6.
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

public class AESEncoder {

	public static final String KEY_ALGORITHM = "AES";

	/**
	 * 加解密使用的算法/模式/填充方式
	 */
	public static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

	/**
	 * A key whose UTF-8 form is not 16, 24 or 32 bytes fails in cipher.init with
	 * InvalidKeyException, which maps to state 6. A null key or null text throws
	 * NullPointerException, which is not caught here.
	 */
	public static String encrypt(String str, String aeskey) throws LePaySDKException {
		LePaySDKException sdkexceptionvo = new LePaySDKException();
		Cipher cipher = null;

		try{
			Key key = new SecretKeySpec(aeskey.getBytes("utf-8"), KEY_ALGORITHM);
			cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
		}catch (UnsupportedEncodingException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		} catch (NoSuchAlgorithmException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		} catch (NoSuchPaddingException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		} catch (InvalidKeyException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		}
		// The output is encoded with Base64.DEFAULT, which wraps long lines and ends with a
		// newline. decrypt reads that form back with the same flag.
		try {
			//加密，并编码
			return Base64.encodeToString(cipher.doFinal(str.getBytes()),Base64.DEFAULT);
		} catch (IllegalBlockSizeException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		} catch (BadPaddingException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		}

	}

	public static String decrypt(String str, String aeskey) throws LePaySDKException {
		LePaySDKException sdkexceptionvo = new LePaySDKException();
		Cipher cipher = null;

		try {
			Key key = new SecretKeySpec(aeskey.getBytes("utf-8"), KEY_ALGORITHM);
			cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
		} catch (UnsupportedEncodingException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		} catch (InvalidKeyException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		} catch (NoSuchAlgorithmException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		} catch (NoSuchPaddingException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		}
		// Ciphertext whose decoded length is not a multiple of 16 bytes fails with
		// IllegalBlockSizeException. A key other than the one used to encrypt typically fails the
		// padding check.
		try {
            //解密
			return new String(cipher.doFinal(Base64.decode(str,Base64.DEFAULT)));
		} catch (IllegalBlockSizeException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		} catch (BadPaddingException e) {
			sdkexceptionvo.setExceptionState(6);//加密错误
			e.printStackTrace();
			throw sdkexceptionvo;
		}

	}

	/**
	 * Accepts only a non-null key of exactly 32 characters. For example, 32 ASCII characters
	 * become the 32 key bytes that encrypt and decrypt use.
	 */
	public static boolean aesKeyIsValid(TradeInfo tradeInfo) {
		if (tradeInfo.getAes_key() == null || tradeInfo.getAes_key().length() != 32) {
			return false;
		}
		return true;
	}

}

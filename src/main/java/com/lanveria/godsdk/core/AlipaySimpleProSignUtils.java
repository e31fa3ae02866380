/*
 * Signs order text: the Base64 PKCS#8 key is decoded into an RSA private key, the text's UTF-8
 * bytes are signed with SHA1withRSA, and the signature is returned as Base64.
 */
package com.lanveria.godsdk.core;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs Alipay order info: RSA with SHA1, the private key a PKCS#8 key in Base64, the signature
 * in Base64.
 */
public class AlipaySimpleProSignUtils {
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			signature.update(content.getBytes(DEFAULT_CHARSET));
			// NO_WRAP keeps the result on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Every failure, such as a key that won't decode or parse or a null argument, ends as
			// IllegalArgumentException with the cause kept.
			throw new IllegalArgumentException("can't sign with this key", e);
		}
	}
}

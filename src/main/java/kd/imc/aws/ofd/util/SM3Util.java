/*
 * SM3 digest helpers backed by a BouncyCastle provider created on each call. doDigest gives the
 * raw hash bytes, and doDigestToBase64Str passes those bytes to Base64Util. When the algorithm
 * cannot be found, HASH_IDENTIFIES_ERROR is logged and thrown as a VerifyException. Any other
 * failure while hashing becomes HASH_ERROR in the same way.
 */
package kd.imc.aws.ofd.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.config.exception.VerifyException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 *
 * 描述: 提供SM3摘要操作常用方法
 *
 */
public class SM3Util {
	private static Log LOGGER = LogFactory.getLog(SM3Util.class);

	/** 算法名称 */
	private static final String ALGORITHM_NAME = "SM3";

	/**
	 * SM3 gives a 256-bit (32-byte) hash, and that is what gets encoded here.
	 */
	public static String doDigestToBase64Str(byte[] bytes) {
		return Base64Util.base64encoder(doDigest(bytes));
	}

	public static byte[] doDigest(byte[] bytes) {
		MessageDigest messageDigest = createMessageDigest();
		try {
			// A null input skips the update, so the result is the SM3 hash of empty input and no
			// exception is thrown.
			if (null != bytes) {
				messageDigest.update(bytes);
			}
			return messageDigest.digest();
		} catch (Exception e) {
			LOGGER.error(OfdErrorType.HASH_ERROR.getDescription(), e);
			throw new VerifyException(OfdErrorType.HASH_ERROR);
		}
	}

	private static MessageDigest createMessageDigest() {
		Provider provider = new BouncyCastleProvider();
		MessageDigest messageDigest;
		try {
			if (null == provider) {
				messageDigest = MessageDigest.getInstance(ALGORITHM_NAME);
			} else {
				messageDigest = MessageDigest.getInstance(ALGORITHM_NAME, provider);
			}
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error(OfdErrorType.HASH_IDENTIFIES_ERROR.getDescription(), e);
			throw new VerifyException(OfdErrorType.HASH_IDENTIFIES_ERROR);
		}
		return messageDigest;
	}

}

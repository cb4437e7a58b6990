/*
 * Produces hex-encoded hashes of strings with a fixed key built from APP_NAME and a salt.
 * hash_hmac computes a keyed MAC for any javax.crypto algorithm name and returns "" on failure.
 * createDigest appends the same key material to its input and hashes it with ALGORITHM_NAME,
 * returning null on failure. Both produce lowercase, two-digits-per-byte hex.
 */
package net.welmevik.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.welmevik.common.FmaLogger.Level;

/**
 * メッセージダイジェストを作成する。
 *
 */
public class FmaDigester {

	static final String TAG = "FmaDigester";

	private static String keyName = Constants.APP_NAME;
	private static String keySalt = "salt";
	

	/**
	 * ハッシュ生成関数
	 * @param crypt
	 * @param source
	 * @return
	 */
	public static String hash_hmac(String crypt, String source) {

		// The MAC key joins keyName and keySalt with an underscore, the same material createDigest
		// appends to its input. Its bytes, like the source bytes below, use the platform default
		// charset.
		String key = keyName+"_"+keySalt;

		try {
			// 暗号化用オブジェクト
			Mac mac = Mac.getInstance(crypt);

			// 暗号キー
			SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), crypt);

			mac.init(secretKey);

			byte[] hash = mac.doFinal(source.getBytes());

			// バイト列を文字列に変換
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xff turns a signed byte into 0..255, so byte -1 gives "ff" rather
				// than a negative value. Byte 10 gives "a", which the padding below turns into
				// "0a".
				String s = Integer.toHexString(b & 0xff);
				if (s.length() == 1) {
					hex.append('0');
				}
				hex.append(s);
			}

			return hex.toString();
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG, TAG, "Exception [" + e.getMessage() + "]\n" + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
		}

		// Reached on any exception, for example an unknown algorithm name, so callers get an empty
		// string rather than null.
		return "";
	}

/**
 * 文字列のダイジェストを作成
 *
 * @param param
 * @return
 */
	public static String createDigest(String param) {

		String digestAsHexString = null;

		try {
			MessageDigest md = MessageDigest.getInstance(Constants.ALGORITHM_NAME);
			// The input comes first and the key material second, e.g. param "abc" hashes "abc"
			// followed by keyName, "_" and keySalt.
			String androidKey = param + keyName + "_" + keySalt;
			md.update(androidKey.getBytes());
			digestAsHexString = toHexString(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Stays null only when ALGORITHM_NAME is not available.
		return digestAsHexString;
	}

	/**
	 * ２桁のHexに変換
	 *
	 * @param bytes
	 * @return
	 */
	private static String toHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();

		for (byte b : bytes) {
			// %02x formats a Byte as its unsigned two-digit value, e.g. -1 becomes "ff", so this
			// matches hash_hmac's output format.
			builder.append(String.format("%02x", b));
		}

		return builder.toString();
	}
}

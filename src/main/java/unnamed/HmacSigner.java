package unnamed;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * sign: HmacSHA1 of a request's signed string, keyed with AppConfig.defaultPassword, as 40 lower
 * case hex digits. encrypt/decrypt: AES of a stored value with a key made from the password (MD5),
 * as hex. The same value and password always give the same text, so an encrypted preference key
 * can be looked up again.
 */
public class HmacSigner {

	public static String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(AppConfig.defaultPassword.getBytes("UTF-8"),
					"HmacSHA1"));
			return toHex(mac.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encrypt(String value, String password) {
		try {
			return toHex(cipher(Cipher.ENCRYPT_MODE, password).doFinal(
					value.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns "" for a text that encrypt did not make with this password.
	 */
	public static String decrypt(String value, String password) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, password).doFinal(
					fromHex(value)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String password) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(
				password.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}

	private static String toHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int val = bytes[i] & 0xff;
			if (val < 16) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(val));
		}
		return hex.toString();
	}

	private static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}

/*
 * Encrypts and decrypts strings with AES in CBC mode. A random 16-byte IV goes ahead of the
 * ciphertext and the pair is Base64-encoded, so one string carries both. Any failure is logged and
 * yields null rather than an exception, and every call overwrites the iv field.
 */
package app.util;

import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	public SecretKeySpec key;
	public IvParameterSpec iv;
	
	public AesCipher(byte[] secretKey) {
		try {
			// A rejected key is only logged, leaving key null, so later calls fail and return
			// null.
			this.key = new SecretKeySpec(secretKey, "AES");
		} catch (Exception e) { 
			Log.e("mhm", "AES secret key spec error"); 
		}
	}
	
	public String decrypt(String str) {
		String s = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
			// The first 16 bytes are the message's own IV, as encrypt writes it.
			byte[] data = Base64.decode(str, Base64.DEFAULT);
			this.iv = new IvParameterSpec(data, 0, 16);
			cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
			// Needs at least 16 decoded bytes. The text is rebuilt with the platform default
			// charset, the same one encrypt's getBytes uses.
			s = new String(cipher.doFinal(data, 16, data.length - 16));
		} catch (Exception e) { 
			Log.e("mhm", "AES decryption error: " + e.toString());
		}
		return s;
	}
	
	public String encrypt(String str) {
		String s = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
			// A fresh random IV for each message, written ahead of the ciphertext.
			byte[] ivArray = new byte[16];
			new SecureRandom().nextBytes(ivArray);
			this.iv = new IvParameterSpec(ivArray);
			cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
			byte[] body = cipher.doFinal(str.getBytes());
			// Five input bytes pad to a 16-byte body, so 32 bytes get encoded.
			byte[] data = Arrays.copyOf(ivArray, 16 + body.length);
			System.arraycopy(body, 0, data, 16, body.length);
			s = Base64.encodeToString(data, Base64.DEFAULT);
		} catch (Exception e) {
			Log.e("mhm", "AES encryption error: " + e.toString());
		}
		return s;
	}
	
}

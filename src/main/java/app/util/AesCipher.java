package app.util;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	public SecretKeySpec key;
	public IvParameterSpec iv;
	
	public AesCipher(byte[] secretKey) {
		try {
			this.key = new SecretKeySpec(secretKey, "AES");
			byte[] ivArray = new byte[]{0x3b, (byte) 0xB1, 0x0f, (byte) 0xEB, (byte) 0xC3, (byte) 0xEF, (byte) 0x97, 0x54, (byte) 0xa8, 0x40, 0x63, 0x1d, 0x2d, (byte) 0x8f, 0x49, (byte) 0xc4};
			this.iv = new IvParameterSpec(ivArray);
		} catch (Exception e) { 
			Log.e("mhm", "AES secret key spec error"); 
		}
	}
	
	public String decrypt(String str) {
		String s = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
			cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
			s = new String(cipher.doFinal(Base64.decode(str, Base64.DEFAULT)));
		} catch (Exception e) { 
			Log.e("mhm", "AES decryption error: " + e.toString());
		}
		return s;
	}
	
	public String encrypt(String str) {
		String s = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
			cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
			s = Base64.encodeToString(cipher.doFinal(str.getBytes()), Base64.DEFAULT);
		} catch (Exception e) {
			Log.e("mhm", "AES encryption error: " + e.toString());
		}
		return s;
	}
	
}

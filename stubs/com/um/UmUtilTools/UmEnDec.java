package com.um.UmUtilTools;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.content.Context;

/**
 * Working replacement for the vendor's body cipher library, which no registry serves:
 * AES/ECB/PKCS5 with a 128-bit key made from the MD5 of the given key bytes.
 * Returns the number of bytes written to dst, or -1 on failure.
 */
public class UmEnDec {

	public static int EncData(Context context, byte[] src, byte[] key, byte[] dst) {
		return run(Cipher.ENCRYPT_MODE, src, key, dst);
	}

	public static int DecData(Context context, byte[] src, byte[] key, byte[] dst) {
		return run(Cipher.DECRYPT_MODE, src, key, dst);
	}

	private static int run(int mode, byte[] src, byte[] key, byte[] dst) {
		try {
			byte[] k = MessageDigest.getInstance("MD5").digest(key);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(k, "AES"));
			byte[] out = cipher.doFinal(src);
			System.arraycopy(out, 0, dst, 0, out.length);
			return out.length;
		} catch (Exception e) {
			return -1;
		}
	}
}

/*
 * Encrypts and decrypts strings with AES under a key built from the device's Settings.Secure
 * ANDROID_ID string. encrypt turns the text into lowercase hex of the cipher bytes, and decrypt
 * reverses that. Both methods rebuild the key on every call. Both return their input unchanged
 * when any step throws.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class AesStringCipher {
	private static final String ALGORITHM = "AES";
	/**
	 * Returns the ANDROID_ID string, or the literal "serial" when Build.SERIAL is null. A null
	 * result makes buildKey throw inside the callers' try blocks, so the caller hands back its
	 * input.
	 */
	private static String getDeviceKeyMaterial(Context contx) {
		String serial = Build.SERIAL;
		String result = Settings.Secure.getString(contx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (serial == null) {
			result = "serial";
		} else if (serial + result == null) {
			result = "android_id";
		}
		return result;
	}
    public static String encrypt(Context contx, String value) {
        try {
        	String seedValue = getDeviceKeyMaterial(contx);
        	Key key = buildKey(seedValue);
        	Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Uses the platform default charset, here and in decrypt's new String, so a round trip
            // depends on that charset staying the same.
            byte[] bytes = cipher.doFinal(value.getBytes());
            String result = String.valueOf(Hex.encodeHex(bytes));
			return result;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Uses the string's bytes directly as the key, so Cipher.init accepts it only when that byte
     * length is a valid AES key size. Otherwise the exception is caught and the input comes back.
     */
    private static Key buildKey(String value) {
        return new SecretKeySpec(value.getBytes(),ALGORITHM);
    }
    public static String decrypt(Context context, String value) {
        try {
        	String seedValue = getDeviceKeyMaterial(context);
            Key key = buildKey(seedValue);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE,key);
            // Accepts hex in either case, as produced by encrypt. Odd-length or non-hex input
            // throws, and the ciphertext string itself is returned.
            byte[] decoded = Hex.decodeHex(value.toCharArray());
            byte[] decrypted = cipher.doFinal(decoded);
            String result = new String(decrypted);
			return result;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}

/*
 * Small string helpers: a null-aware equality test and an MD5 digest as lowercase hex.
 */
package io.valralor.android.dev.utils;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Strings {

    public static boolean compare(String s1, String s2)
    {
        // Two nulls count as equal, and a null never equals a non-null string.
        return (s1 == null) ? s2 == null: s1.equals(s2);
    }


    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            // BigInteger drops leading zero digits, so the loop pads back to 32 hex characters; a
            // digest whose first byte is 0x0A prints as "a..." and is padded to "0a...".
            String md5 = number.toString(16);

            while (md5.length() < 32)
                md5 = "0" + md5;
            return md5;
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getLocalizedMessage());
            return null;
        }
    }
}

/*
 * Encrypts and decrypts a password string with AES-CBC plus an integrity MAC from the
 * AesCbcWithIntegrity library. Each call derives the keys from a resource string and a fixed salt.
 * Because both methods derive the keys the same way, a value from encryptPassword can be turned
 * back by decryptPassword. On any exception each method logs it and returns its input unchanged,
 * so a failure cannot be told apart from the output alone.
 */
package io.valralor.android.dev.user;

import android.content.Context;
import android.util.Log;

import com.tozny.crypto.android.AesCbcWithIntegrity;
import io.valralor.android.mwDev.R;

public class UserPasswordEncryption {
    private static final String TAG = "UserPasswordEncryption";

    /**
     * Must stay the same for encrypting and decrypting; with a different salt, stored values no
     * longer decrypt and decryptPassword returns the cipher text as given.
     */
    private static final String ENCRYPTION_SALT = "ENCRYPTION_SALT_PLACEHOLDER";

    public static String encryptPassword(Context context, String password) {
        String result = password;
        try {
            AesCbcWithIntegrity aesCbcWithIntegrity = new AesCbcWithIntegrity();
            AesCbcWithIntegrity.SecretKeys aesCbcSecrets = aesCbcWithIntegrity.generateKeyFromPassword(context.getString(R.string.password_enc), ENCRYPTION_SALT);
            // toString() of the CipherTextIvMac yields the text form that decryptPassword parses
            // back with the CipherTextIvMac string constructor.
            result = aesCbcWithIntegrity.encrypt (password, aesCbcSecrets).toString();
        } catch (Exception e) {
            Log.e(TAG, "error encrypting: "+e.getMessage());
        }
        return result;
    }


    public static String decryptPassword(Context context, String encryptedPassword) {
        String decryptedPassword = encryptedPassword;
        try {
            AesCbcWithIntegrity aesCbcWithIntegrity = new AesCbcWithIntegrity();
            AesCbcWithIntegrity.SecretKeys aesCbcSecrets = aesCbcWithIntegrity.generateKeyFromPassword(context.getString(R.string.password_enc), ENCRYPTION_SALT);

            // The MAC is checked before decryption, so a tampered value or a wrong key throws, and
            // the encrypted input is returned unchanged.
            decryptedPassword = aesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(encryptedPassword), aesCbcSecrets);
        } catch (Exception e) {
            Log.e(TAG, "error decrypting: "+e.getMessage());
        }
        return decryptedPassword;
    }
}

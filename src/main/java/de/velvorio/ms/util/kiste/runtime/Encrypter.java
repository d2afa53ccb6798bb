package de.velvorio.ms.util.kiste.runtime;

import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the AES ciphers of encrypted Kiste values. Key and IV are derived from the password with
 * the preference key as salt, so the same pair always decrypts what it encrypted.
 */
class Encrypter {
    private static final Encrypter INSTANCE = new Encrypter();

    static Encrypter getInstance() {
        return INSTANCE;
    }

    Cipher getCipher(String password, String key, int mode) throws GeneralSecurityException {
        if (password == null) {
            throw new GeneralSecurityException("Kiste.init was called without a password");
        }
        KeySpec spec = new PBEKeySpec(password.toCharArray(), key.getBytes(), 1000, 256);
        byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(secret, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(secret, 16, 32)));
        return cipher;
    }
}

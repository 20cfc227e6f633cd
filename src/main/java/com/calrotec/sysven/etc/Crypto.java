/*
 * Encrypts and decrypts strings with a symmetric key. encrypt turns UTF-8 text into AES ciphertext
 * encoded as single-line Base64, and decrypt reverses it. Both derive the key from the MD5 digest
 * of the secret. Every method is synchronized on the instance, so concurrent calls on one object
 * run one at a time.
 */
package com.calrotec.sysven.etc;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Xifra i desxifra cadenes amb AES, fent servir com a clau el resum MD5 del secret.
 */
/* package */ class Crypto {

    private final static String ALGORITME = "AES";

    synchronized String encrypt(final String secret, final String dades) throws Exception {
        byte[] resultat = encrypt(getRawKey(secret), dades.getBytes("UTF-8"));

        return new String(Base64.encode(resultat, Base64.NO_WRAP));
    }

    /**
     * The input must be NO_WRAP Base64 as produced by encrypt. The plaintext bytes become a String
     * in the platform default charset.
     */
    synchronized String decrypt(final String secret, final String dades) throws Exception {
        byte[] resultat = decrypt(getRawKey(secret), Base64.decode(dades, Base64.NO_WRAP));
        return new String(resultat);
    }

    /**
     * MD5 yields 16 bytes, which gives a 128-bit AES key. The same secret always gives the same
     * key, so decrypt only works with the secret used to encrypt.
     */
    private synchronized byte[] getRawKey(final String secret) throws Exception {
        byte[] bytes = secret.getBytes("UTF-8");
        MessageDigest selladorDeMissatges = MessageDigest.getInstance("MD5");

        return selladorDeMissatges.digest(bytes);
    }

    private synchronized byte[] encrypt(final byte[] raw, final byte[] dades) throws Exception {
        SecretKeySpec esquemaDeClaus = new SecretKeySpec(raw, ALGORITME);
        // The bare "AES" name leaves the mode and padding to the provider defaults, so encrypt and
        // decrypt must resolve it the same way.
        Cipher xifrador = Cipher.getInstance(ALGORITME);
        xifrador.init(Cipher.ENCRYPT_MODE, esquemaDeClaus);

        return xifrador.doFinal(dades);
    }

    private synchronized byte[] decrypt(final byte[] raw, final byte[] xifrat) throws Exception {
        SecretKeySpec esquemaDeClaus = new SecretKeySpec(raw, ALGORITME);
        Cipher xifrador = Cipher.getInstance(ALGORITME);
        xifrador.init(Cipher.DECRYPT_MODE, esquemaDeClaus);

        return xifrador.doFinal(xifrat);
    }
}

/*
 * Encrypts and decrypts strings with password-based encryption, carrying ciphertext as Base64
 * text, and tests or sets single bits of an int. The five-argument methods take every cipher
 * parameter; the one-argument overloads supply the class constants and, on a
 * GeneralSecurityException, print the error and return their input unchanged. A round trip
 * restores the text only when both sides use the same salt, iteration count, password and
 * algorithm.
 */
package com.qualario.assists.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;

public class RegistrationUtility {

    /**
     * The one-argument encrypt and decrypt use these four values, so text they produce can only be
     * read back with the same set.
     */
    private static final String SALT = "SALT0000";
    private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
    private static final String ALGORITHM = "PBEWithMD5AndDES";
    private static final int ITERATION_COUNT = 5;

    /**
     * Masks with 2 to the power bitNum: getIntBit(5, 2) is 5 & 4 = 4, true, and getIntBit(5, 1) is
     * 5 & 2 = 0, false.
     */
    public static boolean getIntBit(int i, int bitNum) {
        return((i & (int)Math.pow(2, bitNum)) > 0);
    }

    // On with on, off with off
    public static int setIntBit(int i, int bitNum, boolean on) {
        if (on) {
            i = i | (int)Math.pow(2, bitNum);
        } else {
            // XOR with all ones inverts the mask, so AND clears only that bit: setIntBit(5, 0,
            // false) is 5 & ~1 = 4, while setIntBit(4, 1, true) is 4 | 2 = 6.
            i = i & (0xFFFFFFFF ^ (int)Math.pow(2, bitNum));
        }
        return(i);
    }

    public static String encrypt(String salt, int iterationCount, String password,
            String algorithm, String dataToEncrypt)
            throws GeneralSecurityException {
        // Salt and text bytes use the platform default charset, so both ends must share it for
        // decrypt to give back the same string.
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt.getBytes(),
                iterationCount);
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
        SecretKeyFactory keyFac = SecretKeyFactory.getInstance(algorithm);
        SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
        Cipher pbeCipher = Cipher.getInstance(algorithm);
        pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
        byte[] ciphertext =
                pbeCipher.doFinal(dataToEncrypt.getBytes());
        return(new String(Base64.encodeBase64(ciphertext)));
    }

    public static String decrypt(String salt, int iterationCount, String password,
            String algorithm, String dataToDecrypt)
            throws GeneralSecurityException {
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt.getBytes(),
                iterationCount);
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
        SecretKeyFactory keyFac = SecretKeyFactory.getInstance(algorithm);
        SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
        Cipher pbeCipher = Cipher.getInstance(algorithm);
        pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);
        byte[] cleartext =
                pbeCipher.doFinal(Base64.decodeBase64(dataToDecrypt.getBytes()));
        return(new String(cleartext));
    }

    public static String encrypt(String dataToEncrypt) {
        try {
            return(RegistrationUtility.encrypt(SALT, ITERATION_COUNT, PASSWORD,
                    ALGORITHM, dataToEncrypt));
        } catch (GeneralSecurityException gse) {
            System.err.println("encrypt: error=" + gse.getMessage());
        }
        return(dataToEncrypt);
    }

    public static String decrypt(String dataToDecrypt) {
        try {
            return(RegistrationUtility.decrypt(SALT, ITERATION_COUNT, PASSWORD,
                    ALGORITHM, dataToDecrypt));
        } catch (GeneralSecurityException gse) {
            gse.printStackTrace();
            System.err.println("decrypt: error=" + gse.getMessage());
        }
        // Input that fails to decrypt comes back unchanged after the stack trace and message are
        // printed.
        return(dataToDecrypt);
    }
}

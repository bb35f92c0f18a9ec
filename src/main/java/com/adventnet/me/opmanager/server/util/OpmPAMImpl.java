/*
 * Encrypts or decrypts a string with AES-GCM. The key is rebuilt on every call from the pamKey
 * system property, so text encrypted under one value decrypts only while that value stays the
 * same.
 */
package com.adventnet.me.opmanager.server.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES-GCM with a key derived from the setting pamKey; the IV leads the Base64 text.
public class OpmPAMImpl {
    public String encryptdecryptPassword(String text, String mode) throws Exception {
        // SHA-256 yields 32 bytes, which gives an AES-256 key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(System.getProperty("pamKey", "opm-pam-key").getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        // Any mode other than "encrypt" decrypts.
        if ("encrypt".equals(mode)) {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The output is Base64 of the 12-byte IV followed by the ciphertext and the 16-byte
            // tag; an 11-byte password gives 12 + 11 + 16 = 39 bytes, which is 52 Base64
            // characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
        }
        byte[] data = Base64.getDecoder().decode(text);
        // The IV is read back from the first 12 bytes; a changed byte or a different key makes
        // doFinal throw AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(128, data, 0, 12));
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }
}

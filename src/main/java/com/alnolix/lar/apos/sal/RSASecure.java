package com.alnolix.lar.apos.sal;

import com.alnolix.lar.larlib.secure.SecureMode;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Secure mode over RSA: data is encrypted (3DES, ECB) under the 16-byte working key that went to the host
 * enciphered under its RSA key.
 */
public final class RSASecure extends SecureMode {
    private static final Logger LOG = LoggerFactory.getLogger(RSASecure.class);

    private final SecretKeySpec key;

    private RSASecure(byte[] workingKey) {
        byte[] full = Arrays.copyOf(workingKey, 24);
        System.arraycopy(workingKey, 0, full, 16, 8);
        key = new SecretKeySpec(full, "DESede");
    }

    public static SecureMode build(byte[] workingKey) {
        return new RSASecure(workingKey);
    }

    @Override
    public byte[] encrypt(byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            LOG.error("encrypt: ", e);
            return null;
        }
    }
}

package com.jaldanor.inspect.Util;

import java.math.BigInteger;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

// The device keeps a password only as this digest (PBKDF2, salted with the mobile number), so
// ChangePass can check the old password without the password itself being stored.
public class PasswordDigest {
    public static String of(String mobile, String password) {
        try {
            // 10000 iterations and a 256-bit key. Because the salt includes the mobile number, the
            // same password gives different digests for different numbers.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("inspect:" + mobile).getBytes("UTF-8"), 10000, 256);
            byte[] digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            // BigInteger drops leading zero bytes, so %064x pads the result back to 64 hex digits
            // (32 bytes).
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

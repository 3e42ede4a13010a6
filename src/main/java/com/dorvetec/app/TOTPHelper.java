package com.dorvetec.app;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TOTPHelper {

    public static final String SHA1 = "HmacSHA1";

    /**
     * This method uses the JCE to provide the crypto algorithm. HMAC computes a Hashed Message
     * Authentication Code with the crypto hash algorithm as a parameter.
     *
     * @param key      :       the bytes to use for the HMAC key
     * @param time     :       the time in seconds, counted in 30-second steps
     * @param digits   :       the number of digits of the returned code
     * @return the numeric code, or 0 if the HMAC could not be computed
     */
    public static int generate(byte[] key, long time, int digits) {

        try {

            long timeValue = time / 30;
            byte[] timeData = new byte[8];
            // Writes the step counter big-endian into 8 bytes, lowest byte last. Step 1 becomes 00
            // 00 00 00 00 00 00 01.
            for (int i = 8; i-- > 0; timeValue >>>= 8) {
                timeData[i] = (byte) timeValue;
            }

            SecretKeySpec signingKey = new SecretKeySpec(key, SHA1);
            Mac mac = Mac.getInstance(SHA1);
            mac.init(signingKey);

            byte[] digest = mac.doFinal(timeData);

            // An HmacSHA1 digest is 20 bytes. The low 4 bits of its last byte choose an offset of
            // 0–15, so offset+3 never passes index 18.
            int offset = digest[19] & 0xf;
            long truncatedHash = 0;

            for (int i = 0; i < 4; ++i) {
                truncatedHash <<= 8;
                truncatedHash |= (digest[offset + i] & 0xff);
            }

            // Clears the sign bit so the remainder below is never negative.
            truncatedHash &= 0x7FFFFFFF;
            truncatedHash %= Math.pow(10, digits);

            return (int) truncatedHash;

        } catch (Exception e) {
            // A failure yields 0, which the string overload prints as 000000, the same as a real
            // code of zero.
            return 0;
        }
    }


    public static String generate(byte[] key) {
        long time = System.currentTimeMillis() / 1000;
        return String.format("%06d", generate(key, time, 6));
    }

}

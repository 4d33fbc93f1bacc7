package app.zaldero.misc;

import android.util.Base64;

/**
 * One encrypted value: IV, MAC and cipher text. Its string form is "iv:mac:ciphertext", each part
 * Base64 without line breaks.
 */
public final class EncryptedData {
    public final byte[] cipherText;
    public final byte[] iv;
    public final byte[] mac;

    public EncryptedData(byte[] cipherText, byte[] iv, byte[] mac) {
        this.cipherText = cipherText;
        this.iv = iv;
        this.mac = mac;
    }

    public EncryptedData(String serialized) {
        String[] parts = serialized.split(":");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
        }
        this.iv = Base64.decode(parts[0], Base64.NO_WRAP);
        this.mac = Base64.decode(parts[1], Base64.NO_WRAP);
        this.cipherText = Base64.decode(parts[2], Base64.NO_WRAP);
    }

    // The bytes the MAC covers: iv followed by cipher text.
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] combined = new byte[first.length + second.length];
        System.arraycopy(first, 0, combined, 0, first.length);
        System.arraycopy(second, 0, combined, first.length, second.length);
        return combined;
    }

    @Override
    public String toString() {
        return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(mac, Base64.NO_WRAP)
                + ":" + Base64.encodeToString(cipherText, Base64.NO_WRAP);
    }
}

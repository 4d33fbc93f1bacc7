package app.zaldero.misc;

import javax.crypto.SecretKey;

// The two keys derived from a folder password: AES for the text, HmacSHA256 for its MAC.
public final class SecretKeyPair {
    public SecretKey cipherKey;
    public SecretKey macKey;
}

/*
 * Holds one attachment's bytes, a preview and an integer kind, with static helpers that copy lists
 * of attachments and turn stored encrypted payloads back into plain bytes. Each encrypted payload
 * is ASCII text made of three Base64 parts joined by colons: IV, MAC and ciphertext. Decryption
 * first recomputes the MAC over the IV and ciphertext with the pair's MAC key and compares it with
 * the stored one. Only after that match does it run AES/CBC with the pair's cipher key. The list
 * helpers overwrite each attachment's fields in place, so a failure part way leaves earlier
 * attachments converted and later ones untouched. Empty arrays are passed over and stay empty.
 */
package app.notes;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import app.compat.CompatUtils;
import app.zaldero.misc.EncryptedData;
import app.zaldero.misc.SecretKeyPair;

public final class Attachment {
    public int id;
    /**
     * Holds either plain bytes or the ASCII iv:mac:ciphertext form, depending on which helper last
     * ran; setData replaces it with a private copy.
     */
    public byte[] data;
    /**
     * Like data, either plain or in the iv:mac:ciphertext form; some helpers empty it instead of
     * converting it.
     */
    public byte[] preview;
    public int kind;
    
    /**
     * Copies both arrays, so later changes to the caller's arrays don't reach this attachment; a
     * null data or preview throws NullPointerException when its length is read.
     */
    public Attachment(int id, byte[] data, byte[] preview, int kind) {
        this.id = id;
        this.kind = kind;
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
        this.preview = new byte[preview.length];
        System.arraycopy(preview, 0, this.preview, 0, preview.length);
    }

    /**
     * Returns a new list of new attachments whose byte arrays are fresh copies, so editing a
     * copy's bytes leaves the source untouched. Every element must be an Attachment with non-null
     * data and preview, or the cast or the length read throws. An empty list gives an empty list.
     */
    public static ArrayList copyList(ArrayList attachments) {
        ArrayList copies = new ArrayList();
        int count = attachments.size();
        int i;
        for(i = 0; i < count; ++i) {
            Attachment source = ((Attachment) attachments.get(i));
            Attachment copy = new Attachment();
            copy.id = source.id;
            copy.kind = source.kind;
            copy.preview = new byte[source.preview.length];
            System.arraycopy(source.preview, 0, copy.preview, 0, source.preview.length);
            copy.data = new byte[source.data.length];
            System.arraycopy(source.data, 0, copy.data, 0, source.data.length);
            copies.add(copy);
        }

        return copies;
    }

    /**
     * Overwrites targets element by element from the source at the same index. Targets must hold
     * at least as many elements as sources, else get throws IndexOutOfBoundsException; any targets
     * beyond that count keep their old values.
     */
    public static void copyInto(ArrayList sources, ArrayList targets) {
        int count = sources.size();
        int i;
        for(i = 0; i < count; ++i) {
            Attachment source = ((Attachment) sources.get(i));
            Attachment target = ((Attachment) targets.get(i));
            target.id = source.id;
            target.kind = source.kind;
            // setData installs a fresh zeroed array of the right length, and the next line fills
            // that same target.data array.
            target.setData(new byte[source.data.length]);
            System.arraycopy(source.data, 0, target.data, 0, source.data.length);
            target.preview = new byte[source.preview.length];
            System.arraycopy(source.preview, 0, target.preview, 0, source.preview.length);
        }

    }

    /**
     * Performs the same check and decryption as decryptBytes, but derives the key pair from
     * password and salt on every call, so looping over many payloads repeats the derivation each
     * time.
     */
    public static byte[] decryptWithPasswords(String password, String salt, byte[] encrypted) throws GeneralSecurityException {
        SecretKeyPair keys = CompatUtils.deriveKeys(password, salt);
        if(encrypted.length > 0) {
            // split drops trailing empty strings, so a payload ending in a colon, such as "a:b:",
            // yields two parts and is rejected here instead of decrypting an empty ciphertext.
            String[] parts = new String(encrypted, StandardCharsets.US_ASCII).split(":");
            if(parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
            }

            // Flag 2 is Base64.NO_WRAP, for parts written without line breaks.
            byte[] iv = Base64.decode(parts[0], 2);
            byte[] storedMac = Base64.decode(parts[1], 2);
            byte[] cipherText = Base64.decode(parts[2], 2);
            byte[] computedMac = CompatUtils.hmacSha256(EncryptedData.concat(iv, cipherText), keys.macKey);
            // A length mismatch skips the comparison and falls through to the same exception as a
            // content mismatch, so callers can't tell the two apart.
            if(computedMac.length == storedMac.length) {
                // constant-time MAC comparison
                int difference = 0;
                int i;
                for(i = 0; i < computedMac.length; ++i) {
                    // XOR is zero only for equal bytes, and ORing every result keeps any nonzero
                    // bit: 0x3A against 0x3B leaves difference at 0x01. The loop never exits early
                    // at the first mismatch.
                    difference |= computedMac[i] ^ storedMac[i];
                }

                if(difference == 0) {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    // Mode 2 is Cipher.DECRYPT_MODE, and the IV must be the one taken from this
                    // same payload.
                    cipher.init(2, keys.cipherKey, new IvParameterSpec(iv));
                    // PKCS5 padding removes 1 to 16 bytes, so a 32-byte ciphertext decrypts to 16
                    // to 31 bytes; bad padding throws BadPaddingException, which is a
                    // GeneralSecurityException.
                    return cipher.doFinal(cipherText);
                }
            }

            throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
        }

        // An empty input counts as no payload and gives an empty array without any MAC check.
        return new byte[0];
    }

    /**
     * Takes already derived keys, so list callers such as Note.decryptAttachments derive them once
     * and reuse them for every attachment.
     */
    public static byte[] decryptBytes(byte[] encrypted, SecretKeyPair keys) throws GeneralSecurityException {
        if(encrypted.length > 0) {
            String[] parts = new String(encrypted, StandardCharsets.US_ASCII).split(":");
            if(parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
            }

            byte[] iv = Base64.decode(parts[0], 2);
            byte[] storedMac = Base64.decode(parts[1], 2);
            byte[] cipherText = Base64.decode(parts[2], 2);
            byte[] computedMac = CompatUtils.hmacSha256(EncryptedData.concat(iv, cipherText), keys.macKey);
            if(computedMac.length == storedMac.length) {
                // constant-time MAC comparison
                int difference = 0;
                int i;
                for(i = 0; i < computedMac.length; ++i) {
                    difference |= computedMac[i] ^ storedMac[i];
                }

                if(difference == 0) {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(2, keys.cipherKey, new IvParameterSpec(iv));
                    return cipher.doFinal(cipherText);
                }
            }

            throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
        }

        return new byte[0];
    }

    /**
     * Decrypts both data and preview of each attachment in place with one key pair, leaving an
     * empty array in either field empty. Any parse or MAC failure throws at that attachment,
     * leaving earlier ones decrypted and later ones still encrypted.
     */
    public static void decryptItemFields(ArrayList attachments, SecretKeyPair keys) throws GeneralSecurityException {
        if(attachments.isEmpty()) {
            return;
        }

        int count = attachments.size();
        int i;
        for(i = 0; i < count; ++i) {
            Attachment attachment = ((Attachment) attachments.get(i));
            if(attachment.data.length > 0) {
                String[] parts = new String(attachment.data, StandardCharsets.US_ASCII).split(":");
                if(parts.length != 3) {
                    throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
                }

                byte[] iv = Base64.decode(parts[0], 2);
                byte[] storedMac = Base64.decode(parts[1], 2);
                byte[] cipherText = Base64.decode(parts[2], 2);
                byte[] computedMac = CompatUtils.hmacSha256(EncryptedData.concat(iv, cipherText), keys.macKey);
                // Unlike decryptWithPasswords, a length mismatch throws at once; the type and
                // message are the same either way.
                if(computedMac.length != storedMac.length) {
                    throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
                }

                int j = 0;
                int difference = 0;
                while(j < computedMac.length) {
                    difference |= computedMac[j] ^ storedMac[j];
                    ++j;
                }

                if(difference != 0) {
                    throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
                }

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(2, keys.cipherKey, new IvParameterSpec(iv));
                // setData stores a copy of the plaintext in place of the encrypted text bytes.
                attachment.setData(cipher.doFinal(cipherText));
            }

            if(attachment.preview.length > 0) {
                String[] parts = new String(attachment.preview, StandardCharsets.US_ASCII).split(":");
                if(parts.length != 3) {
                    throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
                }

                byte[] iv = Base64.decode(parts[0], 2);
                byte[] storedMac = Base64.decode(parts[1], 2);
                byte[] cipherText = Base64.decode(parts[2], 2);
                byte[] computedMac = CompatUtils.hmacSha256(EncryptedData.concat(iv, cipherText), keys.macKey);
                if(computedMac.length != storedMac.length) {
                    throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
                }

                int j = 0;
                int difference = 0;
                while(j < computedMac.length) {
                    difference |= computedMac[j] ^ storedMac[j];
                    ++j;
                }

                if(difference != 0) {
                    throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
                }

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(2, keys.cipherKey, new IvParameterSpec(iv));
                // The preview is assigned directly, since doFinal already returns a new array.
                attachment.preview = cipher.doFinal(cipherText);
            }
        }

    }

    /**
     * Decrypts only the data of each attachment and then sets every preview to an empty array, so
     * previews are dropped rather than decrypted.
     */
    public static void decryptBodies(ArrayList attachments, SecretKeyPair keys) throws GeneralSecurityException {
        if(attachments.isEmpty()) {
            return;
        }

        int count = attachments.size();
        int i;
        for(i = 0; i < count; ++i) {
            Attachment attachment = ((Attachment) attachments.get(i));
            if(attachment.data.length > 0) {
                String[] parts = new String(attachment.data, StandardCharsets.US_ASCII).split(":");
                if(parts.length != 3) {
                    throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
                }

                byte[] iv = Base64.decode(parts[0], 2);
                byte[] storedMac = Base64.decode(parts[1], 2);
                byte[] cipherText = Base64.decode(parts[2], 2);
                byte[] computedMac = CompatUtils.hmacSha256(EncryptedData.concat(iv, cipherText), keys.macKey);
                if(computedMac.length != storedMac.length) {
                    throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
                }

                int j = 0;
                int difference = 0;
                while(j < computedMac.length) {
                    difference |= computedMac[j] ^ storedMac[j];
                    ++j;
                }

                if(difference != 0) {
                    throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
                }

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(2, keys.cipherKey, new IvParameterSpec(iv));
                attachment.setData(cipher.doFinal(cipherText));
            }

            // Runs even when data was empty, so every attachment leaves this loop with an empty
            // preview.
            attachment.preview = new byte[0];
        }

    }

    /**
     * Encodes at JPEG quality 60 of 100 into memory; JPEG has no alpha channel, so any
     * transparency is lost.
     */
    public static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        return stream.toByteArray();
    }

    /**
     * Scans the list in order and returns the first attachment with this id, or null; with
     * duplicate ids, the later ones are never found.
     */
    public static Attachment findById(ArrayList attachments, int id) {
        int i;
        for(i = 0; i < attachments.size(); ++i) {
            Attachment attachment = ((Attachment) attachments.get(i));
            if(attachment.id == id) {
                return attachment;
            }
        }

        return null;
    }

    /**
     * Stores a private copy of newData, so the caller may reuse or change its array afterwards.
     */
    public final void setData(byte[] newData) {
        this.data = new byte[newData.length];
        System.arraycopy(newData, 0, this.data, 0, newData.length);
    }

    /**
     * Leaves data and preview null; callers such as copyList fill them before any length is read.
     */
    public Attachment() {}
}

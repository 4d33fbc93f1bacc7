/*
 * Plain note record plus static and instance helpers that encrypt or decrypt its text, heading,
 * checklist texts and attachment bytes under a key pair derived from a password and salt.
 * Encrypted strings are the toString of an EncryptedData, and decryption rebuilds one from that
 * string, so the two sides must stay paired. Empty strings and empty arrays are skipped in both
 * directions and stay empty. The list methods hold the list's monitor while they walk it, and the
 * static synchronized ones also hold the Note class lock, so two of them never walk the same list
 * at once. checklistItems exists only when checklistMode is 1, which is why each use checks first.
 */
package app.notes;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.compat.CompatUtils;
import app.zaldero.misc.EncryptedData;
import app.zaldero.misc.SecretKeyPair;

public final class Note {
    public int id;
    public String text;
    public String heading;
    public final long createdTime;
    public long modifiedTime;
    public boolean synced;
    public boolean isDeleted;
    public boolean hasBgColor;
    public final boolean hasTextColor;
    public final int textColor;
    public int bgColor;
    public int position;
    public final int folderId;
    public long deletedTime;
    public final boolean isFake;
    public final int checklistMode;
    /**
     * Null unless checklistMode is 1; toChecklistText checks for null, while the other helpers
     * check the mode.
     */
    public ArrayList<ChecklistItem> checklistItems;
    /**
     * Never null, since the constructor creates it empty; the reference is final but its contents
     * change.
     */
    public final ArrayList<Attachment> attachments;
    
    public Note(int id, String text, String heading, boolean hasTextColor, int textColor, boolean hasBgColor, int bgColor, long createdTime, long modifiedTime, boolean synced, boolean isDeleted, int position, int folderId, long deletedTime, boolean isFake, int checklistMode) {
        super();
        this.id = id;
        this.text = text;
        this.heading = heading;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.synced = synced;
        this.isDeleted = isDeleted;
        this.hasBgColor = hasBgColor;
        this.hasTextColor = hasTextColor;
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.position = position;
        this.folderId = folderId;
        this.deletedTime = deletedTime;
        this.isFake = isFake;
        this.checklistMode = checklistMode;
        if(checklistMode == 1) {
            this.checklistItems = new ArrayList();
        }

        this.attachments = new ArrayList();
    }

    /**
     * Replaces each non-empty text with its decryption; an empty text is left as it is, matching
     * encryptChecklistTexts, which never encrypts an empty text. A failure stops at that item,
     * leaving earlier ones decrypted.
     */
    public static void decryptChecklistTexts(ArrayList items, SecretKeyPair keys) throws UnsupportedEncodingException, GeneralSecurityException {
        if(items.isEmpty()) {
            return;
        }

        int count = items.size();
        int i;
        for(i = 0; i < count; ++i) {
            ChecklistItem item = ((ChecklistItem) items.get(i));
            if(item.text.isEmpty()) {
            }
            else {
                item.text = CompatUtils.decryptToString(new EncryptedData(item.text), keys);
            }
        }

    }

    /**
     * Encrypts the UTF-8 bytes of each non-empty text and stores the EncryptedData string form,
     * which decryptChecklistTexts reads back.
     */
    public static void encryptChecklistTexts(ArrayList items, SecretKeyPair keys) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if(items.isEmpty()) {
            return;
        }

        int count = items.size();
        int i;
        for(i = 0; i < count; ++i) {
            ChecklistItem item = ((ChecklistItem) items.get(i));
            if(item.text.isEmpty()) {
            }
            else {
                item.text = CompatUtils.encrypt(item.text.getBytes("UTF-8"), keys).toString();
            }
        }

    }

    /**
     * Decrypts the preview and the data of every attachment on every note through
     * Attachment.decryptBytes, using one derived key pair; empty arrays stay empty there. Every
     * element of notes must be a Note.
     */
    public static synchronized void decryptAttachments(List notes, String password, String salt) throws GeneralSecurityException {
        SecretKeyPair keys = CompatUtils.deriveKeys(password, salt);
        synchronized(notes) {
            Iterator iterator = notes.iterator();
            while(iterator.hasNext()) {
                for(Attachment attachment : (ArrayList<Attachment>) ((Note) iterator.next()).attachments) {
                    // The preview is handled first, so a bad preview throws before that
                    // attachment's data is touched.
                    attachment.preview = Attachment.decryptBytes(attachment.preview, keys);
                    attachment.setData(Attachment.decryptBytes(attachment.data, keys));
                }
            }
        }
    }

    /**
     * Reverse of decryptAttachments: each non-empty preview and data becomes the bytes of the
     * EncryptedData string, which Attachment.decryptBytes later parses. Only the list's monitor is
     * held here, not the Note class lock.
     */
    public static void encryptAttachments(List notes, String password, String salt) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeyPair keys = CompatUtils.deriveKeys(password, salt);
        synchronized(notes) {
            Iterator iterator = notes.iterator();
            while(iterator.hasNext()) {
                for(Attachment attachment : (ArrayList<Attachment>) ((Note) iterator.next()).attachments) {
                    byte[] preview = attachment.preview;
                    attachment.preview = preview.length > 0 ? CompatUtils.encrypt(preview, keys).toString().getBytes() : new byte[0];
                    byte[] data = attachment.data;
                    attachment.setData(data.length > 0 ? CompatUtils.encrypt(data, keys).toString().getBytes() : new byte[0]);
                }
            }
        }
    }

    /**
     * Encrypts text, heading, checklist texts and attachment data under keys derived from password
     * and salt. Previews are emptied rather than encrypted. A note with any attachment is marked
     * unsynced even when nothing else changed. A failure part way leaves the earlier notes already
     * converted.
     */
    public static synchronized void encryptList(List notes, String password, String salt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeyPair keys = CompatUtils.deriveKeys(password, salt);
        synchronized(notes) {
            int count = notes.size();
            int i;
            for(i = 0; i < count; ++i) {
                Note note = ((Note) notes.get(i));
                // An empty text is left empty, and this field then leaves the synced state
                // unchanged.
                if(!note.text.isEmpty()) {
                    note.text = CompatUtils.encrypt(note.text.getBytes("UTF-8"), keys).toString();
                    note.synced = false;
                }

                if(!note.heading.isEmpty()) {
                    note.heading = CompatUtils.encrypt(note.heading.getBytes("UTF-8"), keys).toString();
                    note.synced = false;
                }

                if(note.checklistMode == 1 && !note.checklistItems.isEmpty()) {
                    Note.encryptChecklistTexts(note.checklistItems, keys);
                    note.synced = false;
                }

                // A note with no attachments stops here, so it is marked unsynced only if one of
                // the branches above ran.
                if(note.attachments.isEmpty()) {
                    continue;
                }

                ArrayList attachments = note.attachments;
                if(!attachments.isEmpty()) {
                    int attachmentCount = attachments.size();
                    int j;
                    for(j = 0; j < attachmentCount; ++j) {
                        Attachment attachment = (Attachment) attachments.get(j);
                        // Empty data is left empty rather than encrypted.
                        if(attachment.data.length != 0) {
                            attachment.setData(CompatUtils.encrypt(attachment.data, keys).toString().getBytes());
                        }

                        attachment.preview = new byte[0];
                    }
                }

                note.synced = false;
            }
        }
    }

    /**
     * Runs decryptToString over text, heading and checklist texts, and decryptBodies over
     * attachments, which also empties previews. markUnsynced decides whether a changed note is
     * flagged for sync. A failure part way leaves the earlier notes already converted.
     */
    public static synchronized void decryptList(List notes, String password, String salt, boolean markUnsynced) throws UnsupportedEncodingException, GeneralSecurityException {
        SecretKeyPair keys = CompatUtils.deriveKeys(password, salt);
        synchronized(notes)  {
            int count = notes.size();
            int i;
            for(i = 0; i < count; ++i) {
                Note note = ((Note) notes.get(i));
                if(!note.text.isEmpty()) {
                    // text must hold the EncryptedData string form written by one of the encrypt
                    // methods; anything else makes decryption throw.
                    note.text = CompatUtils.decryptToString(new EncryptedData(note.text), keys);
                    if(markUnsynced) {
                        note.synced = false;
                    }
                }

                if(!note.heading.isEmpty()) {
                    note.heading = CompatUtils.decryptToString(new EncryptedData(note.heading), keys);
                    if(markUnsynced) {
                        note.synced = false;
                    }
                }

                if(note.checklistMode == 1 && !note.checklistItems.isEmpty()) {
                    Note.decryptChecklistTexts(note.checklistItems, keys);
                    if(markUnsynced) {
                        note.synced = false;
                    }
                }

                // Without attachments the note is done, and its synced flag has changed only
                // through the branches above.
                if(note.attachments.isEmpty()) {
                    continue;
                }

                Attachment.decryptBodies(note.attachments, keys);
                if(markUnsynced) {
                    note.synced = false;
                }
            }
        }
    }

    /**
     * Same conversion as decryptList for a single note, but synced is left alone and attachment
     * previews are decrypted instead of emptied.
     */
    public final void decryptFields(String password, String salt) throws UnsupportedEncodingException, GeneralSecurityException {
        // Derives keys again on each call. NoteFolder.unlock runs this on the folder's fake note
        // and treats a return without an exception as a correct password.
        SecretKeyPair keys = CompatUtils.deriveKeys(password, salt);
        if(!this.text.isEmpty()) {
            this.text = CompatUtils.decryptToString(new EncryptedData(this.text), keys);
        }

        if(!this.heading.isEmpty()) {
            this.heading = CompatUtils.decryptToString(new EncryptedData(this.heading), keys);
        }

        if(this.checklistMode == 1 && !this.checklistItems.isEmpty()) {
            Note.decryptChecklistTexts(this.checklistItems, keys);
        }

        if(this.attachments.isEmpty()) {
            return;
        }

        // Uses decryptItemFields, so previews are decrypted here, unlike in decryptList.
        Attachment.decryptItemFields(this.attachments, keys);
    }

    /**
     * Returns the first fake note (the one a locked folder keeps to check its password) in list
     * order, or null when there is none.
     */
    public static Note findFake(List notes) {
        // Holds the list's monitor, so the other list methods can't change the list during the
        // scan.
        synchronized (notes) {
            int count = notes.size();
            int i = 0;
            while (i < count) {
                if(((Note) notes.get(i)).isFake)
                    return (Note) notes.get(i);
                else
                    i++;
            }
        }

        return null;
    }

    /**
     * Checked exceptions from key derivation or encryption pass through rethrow unchanged, as
     * this method declares them. Fields already converted stay converted when a later step
     * fails.
     */
    public final void encryptFields(String password, String salt) throws UnsupportedEncodingException, GeneralSecurityException {
        // Everything sits inside the try, so any throwable, checked or not, reaches the catch.
        try {
            SecretKeyPair keys = CompatUtils.deriveKeys(password, salt);
            if(!this.text.isEmpty()) {
                this.text = CompatUtils.encrypt(this.text.getBytes("UTF-8"), keys).toString();
            }

            if(!this.heading.isEmpty()) {
                this.heading = CompatUtils.encrypt(this.heading.getBytes("UTF-8"), keys).toString();
            }

            if(this.checklistMode == 1 && !this.checklistItems.isEmpty()) {
                Note.encryptChecklistTexts(this.checklistItems, keys);
            }

            if(this.attachments.isEmpty()) {
                return;
            }

            ArrayList attachments = this.attachments;
            if(attachments.isEmpty()) {
                return;
            }

            int count = attachments.size();
            int i;
            for(i = 0; i < count; ++i) {
                Attachment attachment = (Attachment) attachments.get(i);
                // Empty data and empty previews stay empty.
                if(attachment.data.length != 0) {
                    attachment.setData(CompatUtils.encrypt(attachment.data, keys).toString().getBytes());
                }

                if(attachment.preview.length == 0) {
                    continue;
                }

                // Unlike encryptList, this encrypts the preview instead of emptying it, so
                // decryptFields can restore it.
                attachment.preview = CompatUtils.encrypt(attachment.preview, keys).toString().getBytes();
            }
        }
        catch(Throwable thrown) {
            // rethrow never returns, and writing throw lets the compiler see that the method ends
            // here; the original exception leaves unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and not checked at run time, so no ClassCastException occurs and
        // the original object is thrown.
        throw (T) thrown;
    }

    /**
     * Turns each item, in list order, into "[ ] " or "[+] " followed by its text and a newline. An
     * unchecked "milk" and then a checked "eggs" give "[ ] milk", newline, "[+] eggs", newline.
     * Null or empty checklistItems gives an empty string.
     */
    public final String toChecklistText() {
        if(this.checklistItems != null) {
            int count = this.checklistItems.size();
            if(count > 0) {
                StringBuilder builder = new StringBuilder();
                int i;
                for(i = 0; i < count; ++i) {
                    ChecklistItem item = ((ChecklistItem) this.checklistItems.get(i));
                    if(!item.checked) {
                        builder.append("[ ] ");
                        builder.append(item.text);
                        builder.append("\n");
                    }
                    else {
                        builder.append("[+] ");
                        builder.append(item.text);
                        builder.append("\n");
                    }
                }

                return builder.toString();
            }
        }

        return "";
    }
}

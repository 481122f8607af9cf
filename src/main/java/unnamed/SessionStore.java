/*
 * Keeps one session string in private SharedPreferences, encrypted with AES-GCM under a key held
 * in the Android keystore. saveSession checks the value against sessionPattern, skips the write
 * when it equals what getSession decrypts, and otherwise encrypts it through encrypt and
 * getOrCreateKey before committing. getSession reads the stored text, decrypts it with a 48-byte
 * plaintext cap and checks the pattern again. If the stored data fails those checks or the key is
 * permanently invalidated, getSession clears the stored value (and in the latter case the key) and
 * returns null. Each committed save or removal also clears cache and the "route-cache-v1" entry.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class SessionStore {

    /**
     * Name of the SharedPreferences file opened in private mode by the constructor.
     */
    private static final String PREFS_FILE = "ddlink-session";
    /**
     * Preference key under which the Base64 IV-plus-ciphertext string is stored.
     */
    private static final String CIPHERTEXT_KEY = "ciphertext";
    /**
     * Shared check applied both before encrypting and after decrypting, so only matching values
     * are ever written or returned.
     */
    public static final PatternHolder sessionPattern = new PatternHolder(1);

    public final SharedPreferences prefs;
    /**
     * Set back to null whenever saveSession commits a change.
     */
    public byte[] cache;

    public SessionStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public final SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException {
        String alias = "DDLink/session/v1";
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded, with a null parameter, before entries can be read.
        keyStore.load(null);
        Key entry = keyStore.getKey(alias, null);
        // An entry under the alias that is not a SecretKey counts as missing, so a new key is
        // generated for that alias.
        SecretKey key = entry instanceof SecretKey ? (SecretKey) entry : null;
        if (key != null) {
            return key;
        }
        KeyGenerator keyGen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Block mode and padding here must match the "AES/GCM/NoPadding" transformation used in
        // encrypt and decrypt, or cipher init fails.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding")
                .build();
        keyGen.init(spec);
        return keyGen.generateKey();
    }

    public final String encrypt(byte[] plaintext, byte[] aad) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
        if (aad != null) {
            cipher.updateAAD(aad);
        }
        // No IV is passed to init, so the provider chooses one; it must be read back here because
        // decrypt needs it.
        byte[] iv = cipher.getIV();
        byte[] ciphertext = cipher.doFinal(plaintext);
        // the IV is stored in front of the ciphertext
        byte[] combined = Arrays.copyOf(iv, iv.length + ciphertext.length);
        System.arraycopy(ciphertext, 0, combined, iv.length, ciphertext.length);
        // NO_WRAP gives a single-line string and matches the flag used when decoding in decrypt.
        return Base64.encodeToString(combined, Base64.NO_WRAP);
    }

    public final String decrypt(String combinedBase64, int maxPlaintextBytes, byte[] aad) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Rejects oversized input before decoding. For a 48-byte cap: (48 + 30) / 3 * 4 = 104
        // characters, which is exactly the Base64 length of 48 + 28 = 76 bytes.
        int maxChars = (maxPlaintextBytes + 30) / 3 * 4;
        if (combinedBase64.length() > maxChars) {
            Throwers.throwIllegalArgument("Failed requirement.");
            return null;
        }
        byte[] combined = Base64.decode(combinedBase64, Base64.NO_WRAP);
        // 12-byte IV, at least one byte of ciphertext and a 16-byte tag
        int maxCombined = maxPlaintextBytes + 28;
        // With a 48-byte cap, the decoded length must fall between 29 and 76 bytes.
        if (combined.length < 29 || combined.length > maxCombined) {
            Throwers.throwIllegalArgument("Failed requirement.");
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey key = getOrCreateKey();
        ArrayHelpers.checkLength(12, combined.length);
        byte[] iv = Arrays.copyOfRange(combined, 0, 12);
        // A 128-bit tag is 16 bytes, which matches the 16-byte tag allowed for in the 28-byte
        // overhead.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
        if (aad != null) {
            cipher.updateAAD(aad);
        }
        // The ciphertext and tag start after the 12-byte IV; a tag mismatch raises
        // AEADBadTagException, a BadPaddingException.
        byte[] plaintext = cipher.doFinal(combined, 12, combined.length - 12);
        return new String(plaintext, Charsets.UTF_8);
    }

    public final String getSession() throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        String combinedBase64 = this.prefs.getString(CIPHERTEXT_KEY, null);
        if (combinedBase64 == null) {
            return null;
        }
        try {
            // The 48-byte cap bounds both the string length check and the decoded length check in
            // decrypt.
            String value = decrypt(combinedBase64, 48, null);
            if (!sessionPattern.pattern.matcher(value).matches()) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            return value;
        } catch (Exception error) {
            // These failures mean the stored value is unusable, so it is dropped rather than
            // passed on; any other exception is rethrown.
            if ((error instanceof IllegalArgumentException)
                    || (error instanceof BadPaddingException)
                    || (error instanceof KeyPermanentlyInvalidatedException)) {
                if (error instanceof KeyPermanentlyInvalidatedException) {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    // Removing the invalidated key lets getOrCreateKey generate a fresh one on the
                    // next save.
                    keyStore.deleteEntry("DDLink/session/v1");
                }
                // Removes the entry through saveSession, which also clears the caches.
                saveSession(null);
                return null;
            }
            throw error;
        }
    }

    public final void saveSession(String value) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SharedPreferences.Editor editor = this.prefs.edit();
        if (value == null) {
            editor.remove(CIPHERTEXT_KEY);
        } else {
            if (!sessionPattern.pattern.matcher(value).matches()) {
                Throwers.throwIllegalArgument("Failed requirement.");
                return;
            }
            // getSession may itself clear a corrupt stored value first; an unchanged value returns
            // here without touching the caches.
            if (value.equals(getSession())) {
                return;
            }
            byte[] plaintext = value.getBytes(Charsets.UTF_8);
            editor.putString(CIPHERTEXT_KEY, encrypt(plaintext, null));
        }
        this.cache = null;
        // commit writes synchronously, and a false result throws, so callers learn the write did
        // not persist.
        if (!editor.remove("route-cache-v1").commit()) {
            Throwers.throwIllegalState("Check failed.");
        }
    }
}

/*
 * Runs one of three session-store actions on the store passed to invoke, chosen by operation. 0
 * saves the session taken from the call's arguments. 1 reads and decrypts the cached routes for
 * the session argument. Any other value writes or clears that cache. Reads and writes act only
 * when the session argument matches the session pattern and equals the stored session; otherwise
 * they return null and change nothing.
 */
package unnamed;

import android.content.SharedPreferences;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.BadPaddingException;

public final class RouteCacheOperation implements Transform {
    public final int operation;
    public final PlatformCall source;

    public RouteCacheOperation(PlatformCall source, int operation) {
        this.operation = operation;
        this.source = source;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            String result = null;
            SessionStore store = (SessionStore) obj;
            // Any Throwable, checked ones included, is rethrown unchanged through sneakyRethrow,
            // so invoke needs no throws clause.
            switch (operation) {
                case 0:
                    Objects.requireNonNull(store);
                    store.saveSession((String) source.arguments);
                    return null;
                case 1:
                    Objects.requireNonNull(store);
                    Object receiver = source.argument("session");
                    String session;
                    if (receiver != null) {
                        session = (String) receiver;
                    } else {
                        Throwers.throwIllegalArgument("Required value was null.");
                        session = null;
                    }
                    SharedPreferences prefs = store.prefs;
                    // If the session is malformed or not the current one, the result stays null
                    // and nothing is read or removed.
                    if (SessionStore.sessionPattern.pattern.matcher(session).matches() && session.equals(store.getSession())) {
                        String encrypted = prefs.getString("route-cache-v1", null);
                        if (encrypted != null) {
                            try {
                                byte[] bytes = "ExampleApp/routes/v1/".concat(session).getBytes(Charsets.UTF_8);
                                // The associated data is a fixed prefix followed by the session,
                                // matching the bytes used when writing. 524288 is the same bound
                                // the write path enforces.
                                result = store.decrypt(encrypted, 524288, bytes);
                            } catch (Exception e) {
                                // These three failures mean the stored value cannot be decrypted.
                                // The entry and the in-memory digest are dropped so the next write
                                // starts fresh, and the read returns null. Any other exception
                                // propagates.
                                if (e instanceof IllegalArgumentException || e instanceof BadPaddingException || e instanceof KeyPermanentlyInvalidatedException) {
                                    store.cache = null;
                                    // A failed commit throws rather than leaving a stale entry in
                                    // place.
                                    if (!prefs.edit().remove("route-cache-v1").commit()) {
                                        Throwers.throwIllegalState("Check failed.");
                                    }
                                } else {
                                    throw e;
                                }
                            }
                        }
                    }
                    return result;
                default:
                    Objects.requireNonNull(store);
                    Object receiver2 = source.argument("session");
                    String session2;
                    if (receiver2 != null) {
                        session2 = (String) receiver2;
                    } else {
                        Throwers.throwIllegalArgument("Required value was null.");
                        session2 = null;
                    }
                    String json = (String) source.argument("json");
                    SharedPreferences prefs2 = store.prefs;
                    if (SessionStore.sessionPattern.pattern.matcher(session2).matches() && session2.equals(store.getSession())) {
                        // A null json means clear. Removing is attempted only when the key exists,
                        // so clearing an empty cache never fails.
                        if (json == null) {
                            store.cache = null;
                            if (prefs2.contains("route-cache-v1") && !prefs2.edit().remove("route-cache-v1").commit()) {
                                Throwers.throwIllegalState("Check failed.");
                            }
                        } else {
                            int length = json.length();
                            // The character count must be from 1 through 524288.
                            if (!(1 <= length && length < 524289)) {
                                Throwers.throwIllegalArgument("Failed requirement.");
                            }
                            byte[] bytes2 = json.getBytes(Charsets.UTF_8);
                            // Checked again in bytes because UTF-8 can need several bytes per
                            // char. For example, 300000 'é' chars pass the check above but encode
                            // to 600000 bytes.
                            if (bytes2.length > 524288) {
                                Throwers.throwIllegalArgument("Failed requirement.");
                            }
                            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes2);
                            byte[] cache = store.cache;
                            // store.cache holds the SHA-256 of the last stored plaintext. An
                            // identical json is not encrypted or written again.
                            if (cache == null || !Arrays.equals(cache, digest)) {
                                byte[] bytes3 = "ExampleApp/routes/v1/".concat(session2).getBytes(Charsets.UTF_8);
                                String encrypted = store.encrypt(bytes2, bytes3);
                                if (prefs2.edit().putString("route-cache-v1", encrypted).commit()) {
                                    // The digest is recorded only after the commit succeeds, so a
                                    // failed write never marks the data as stored.
                                    store.cache = digest;
                                } else {
                                    Throwers.throwIllegalState("Check failed.");
                                }
                            }
                        }
                    }
                    return null;
            }
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T is erased at runtime, so the original Throwable is thrown as is,
     * without wrapping, even when it is checked.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

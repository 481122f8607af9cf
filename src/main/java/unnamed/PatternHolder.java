package unnamed;

import java.util.regex.Pattern;

/**
 * kind 1 holds the session pattern: 1 to 48 characters of a token alphabet, so a session never
 * outgrows the 48 bytes getSession decrypts.
 */
public final class PatternHolder {
    public final int kind;
    public final Pattern pattern;

    public PatternHolder(int kind) {
        this.kind = kind;
        this.pattern = kind == 1 ? Pattern.compile("[A-Za-z0-9._~+/=-]{1,48}") : null;
    }
}

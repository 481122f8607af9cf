package unnamed;

public final class SystemPropertyReader {
    /**
     * The property's value, or defaultValue when it is unset; a value that is not a number or lies
     * outside min..max throws IllegalStateException.
     */
    public static long readLong(String name, long defaultValue, long min, long max) {
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        long parsed = 0;
        try {
            parsed = Long.parseLong(value);
        } catch (NumberFormatException error) {
            Throwers.throwIllegalState("System property '" + name + "' has unrecognized value '" + value + "'");
        }
        if (parsed < min || parsed > max) {
            Throwers.throwIllegalState("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + parsed + "'");
        }
        return parsed;
    }
}

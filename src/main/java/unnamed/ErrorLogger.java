package unnamed;

public final class ErrorLogger {
    public static final ErrorLogger INSTANCE = new ErrorLogger();
}

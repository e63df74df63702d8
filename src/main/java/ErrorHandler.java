/**
 * Callback taking an error code, a detail number and the causing throwable.
 */
public interface ErrorHandler {
    void handleError(int code, int detail, Throwable e);
}

package app.barcode;

/**
 * Base exception that never fills in its stack trace.
 */
public abstract class ReaderException extends Exception {

    /**
     * Package-private, so only classes in this package can extend it.
     */
    ReaderException() {

    }

    /**
     * Returning null skips the cost of capturing the stack, which lets one instance be thrown from
     * many places.
     */
    @Override
    public final Throwable fillInStackTrace() {
        return null;
    }
}

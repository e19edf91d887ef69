package app.barcode;

/**
 * Base exception that never fills in its stack trace.
 */
public abstract class f_2 extends Exception {

    f_2() {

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

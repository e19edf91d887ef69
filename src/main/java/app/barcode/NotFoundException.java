/*
 * Signals that nothing was found, always through the one shared instance; the private constructor
 * blocks any other instance.
 */
package app.barcode;

/**
 * Shared singleton exception instance.
 */
public final class NotFoundException extends ReaderException {

    private static final NotFoundException INSTANCE = new NotFoundException();

    private NotFoundException() {
    }

    public static NotFoundException getNotFoundInstance() {
        return INSTANCE;
    }
}

package app.barcode;

/**
 * These are a set of hints that you may pass to Writers to specify their behavior.
 */
public enum EncodeHintType {

    /**
     * Each constant is a key in the hints map that writers read; the value type expected depends
     * on the writer.
     */
    ERROR_CORRECTION,

    CHARACTER_SET,

    DATA_MATRIX_SHAPE,

    MIN_SIZE,

    MAX_SIZE,

    MARGIN,

    PDF417_COMPACT,

    PDF417_COMPACTION,

    PDF417_DIMENSIONS,

    AZTEC_LAYERS
}

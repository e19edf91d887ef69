package columns;

/**
 * Columns of the speaker table.
 */
public final class SpeakerColumns {
    /**
     * Cursors queried with this projection have their columns in this order.
     */
    public static final String[] PROJECTION = new String[]{"_id", "uniqueId", "firstName", "lastName", "company",
            "details", "imageUrl"};
}

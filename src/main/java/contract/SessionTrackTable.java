package contract;

/**
 * Columns of the sessiontrack link table.
 */
public final class SessionTrackTable {
    /**
     * Each row links one sessionId to one trackId.
     */
    public static final String[] COLUMNS = new String[]{"_id", "sessionId", "trackId"};
}

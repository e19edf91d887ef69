package contract;

/**
 * Columns of the trackconference link table.
 */
public final class TrackConferenceTable {
    /**
     * Each row links one trackId to one conferenceId.
     */
    public static final String[] COLUMNS = new String[]{"_id", "trackId", "conferenceId"};
}

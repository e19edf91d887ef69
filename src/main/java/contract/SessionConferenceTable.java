package contract;

/**
 * Columns of the sessionconference link table.
 */
public final class SessionConferenceTable {
    /**
     * Each row links one sessionId to one conferenceId.
     */
    public static final String[] COLUMNS = new String[]{"_id", "sessionId", "conferenceId"};
}

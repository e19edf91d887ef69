package contract;

/**
 * Columns of the sessionspeaker link table.
 */
public final class SessionSpeakerTable {
    /**
     * Each row links one sessionId to one speakerId.
     */
    public static final String[] COLUMNS = new String[]{"_id", "sessionId", "speakerId"};
}

package contract;

/**
 * Columns of the speakerconference link table.
 */
public final class SpeakerConferenceTable {
    /**
     * Each row links one speakerId to one conferenceId.
     */
    public static final String[] COLUMNS = new String[]{"_id", "speakerId", "conferenceId"};
}

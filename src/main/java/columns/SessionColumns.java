/*
 * Column list used as the projection for session table queries, including the favorite flag.
 */
package columns;

/**
 * Columns of the session table.
 */
public final class SessionColumns {
    public static final String[] PROJECTION = new String[]{"_id", "uniqueId", "name", "startDate", "endDate",
            "type", "details", "roomName", "roomFloor", "areaName", "areaColor", "url", "language", "favorite"};
}

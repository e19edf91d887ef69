package model;

/**
 * A session type; the id "break" marks breaks.
 */
public class SessionInfo {
    private final String id;
    private final String name;
    private final String iconUrl;

    public SessionInfo(String id, String name, String iconUrl) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isBreak() {
        return "break".equalsIgnoreCase(id);
    }
}

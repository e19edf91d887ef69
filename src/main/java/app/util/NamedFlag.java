/*
 * Holds a name and an enabled flag, both set in the constructor. The boolean is boxed, so
 * getEnabled never returns null.
 */
package app.util;

public class NamedFlag {
    private String name;
    private Boolean enabled;

    public NamedFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}

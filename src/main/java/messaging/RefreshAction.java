/*
 * Maps a notifications message's "action" string to REFRESH for "refresh", REFRESH_ALL for
 * "refreshall", or UNDEFINDED otherwise.
 */
package messaging;

public enum RefreshAction {
    REFRESH("refresh"),
    REFRESH_ALL("refreshall"),
    UNDEFINDED("undefined");

    private String value;

    RefreshAction(String value) {
        this.value = value;
    }

    public static RefreshAction fromString(String type) {
        // Checks run in order with exact equals, so "refreshall" does not match REFRESH; a null
        // argument throws.
        if(type.equals(REFRESH.toString())) {
            return REFRESH;
        } else if(type.equals(REFRESH_ALL.toString())) {
            return REFRESH_ALL;
        } else {
            return UNDEFINDED;
        }
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }
}

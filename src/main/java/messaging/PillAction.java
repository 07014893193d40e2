/*
 * Maps a pill message's "action" string to REFRESH when it equals "refresh" exactly, or to
 * UNDEFINDED otherwise; a null argument throws.
 */
package messaging;

public enum PillAction {
    REFRESH("refresh"),
    UNDEFINDED("undefined");

    private String value;

    PillAction(String value) {
        this.value = value;
    }

    public static PillAction fromString(String type) {
        if (type.equals(REFRESH.toString())) {
            return REFRESH;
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

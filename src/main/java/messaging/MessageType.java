/*
 * Maps the push message "type" string onto a fixed set of kinds, with UNDEFINDED as the catch-all.
 */
package messaging;

public enum MessageType {
    FORUM("forum"),
    NOTIFICATIONS("notifications"),
    PILL("birthcontrol"),
    NO_BACKUP("nobackup"),
    UNDEFINDED("undefined");

    private String value;

    MessageType(String value) {
        this.value = value;
    }

    /**
     * Compares against each constant's stored value, not its name, and is case-sensitive; a null
     * argument throws, so callers check for emptiness first.
     */
    public static MessageType fromString(String type) {
        if(type.equals(FORUM.toString())) {
            return FORUM;
        } else if(type.equals(NOTIFICATIONS.toString())) {
            return NOTIFICATIONS;
        } else if (type.equals(PILL.toString())) {
            return PILL;
        } else if (type.equals(NO_BACKUP.toString())) {
            return NO_BACKUP;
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

/*
 * Maps a forum message's "action" string to NOTIFICATIONS when it equals "notifications" exactly,
 * or to UNDEFINDED for any other non-null value.
 */
package messaging;

public enum NotificationAction {
    NOTIFICATIONS("notifications"),
    UNDEFINDED("undefined");

    private String value;

    NotificationAction(String value) {
        this.value = value;
    }

    public static NotificationAction fromString(String type) {
        if (type.equals(NOTIFICATIONS.toString())) {
            return NOTIFICATIONS;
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

package analytics;

/**
 * Part of the analytics stand-in (see Analytics): an event the app logs, a category and,
 * optionally, an action.
 */
public class AnalyticsEvent {
    final String category;
    final String action;

    public AnalyticsEvent(String category, String action) {
        this.category = category;
        this.action = action;
    }

    public AnalyticsEvent(String category) {
        this(category, null);
    }
}

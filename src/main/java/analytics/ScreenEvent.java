package analytics;

/**
 * Part of the analytics stand-in (see Analytics): the event of a screen being shown, named after
 * the screen.
 */
public class ScreenEvent extends AnalyticsEvent {
    public ScreenEvent(String screen) {
        super(screen);
    }
}

package analytics;

/**
 * The event of a screen being shown, named after the screen.
 */
public class ScreenEvent extends AnalyticsEvent {
    public ScreenEvent(String screen) {
        super(screen);
    }
}

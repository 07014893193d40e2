package analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local stand-in for the analytics service: logged events are kept in memory in this process and
 * sent nowhere. It also runs the small background tasks the app hands it.
 */
public class Analytics {
    private static final List<AnalyticsEvent> events = new ArrayList<>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized void logEvent(AnalyticsEvent event) {
        events.add(event);
    }

    public static void run(Runnable task) {
        executor.execute(task);
    }
}

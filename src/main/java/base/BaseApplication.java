package base;

import android.app.Application;

/**
 * The application base class that PeriodApp extends.
 */
public class BaseApplication extends Application {
}

package module;

import android.app.Application;

import app.period.CycleInfo;

import dagger.Module;
import dagger.Provides;

/**
 * The module the component is built with; it holds the application.
 */
@Module
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /**
     * The wizard edits the app's one CycleInfo, so a finished setup is seen by every later reader.
     */
    @Provides
    CycleInfo provideCycleInfo() {
        return CycleInfo.getInstance(application);
    }
}

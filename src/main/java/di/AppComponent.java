package di;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.SetupActivity;

import dagger.Component;
import module.AppModule;

/**
 * The app's Dagger component; Dagger's compiler makes DaggerAppComponent from it.
 */
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(PeriodApp app);

    void inject(SetupActivity activity);
}

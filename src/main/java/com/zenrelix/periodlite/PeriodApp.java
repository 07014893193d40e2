/*
 * Application subclass that sets up process-wide state in a fixed order when the app starts. It
 * keeps a static instance and builds the Dagger AppComponent, exposing both through getters. It
 * also initialises account preferences, notification channels on API 26 and above, and the ads
 * component. Callers of getAppComponent() get null until onCreate has built the component.
 */
package com.zenrelix.periodlite;

import android.os.Build;

import androidx.startup.AppInitializer;

import com.zenrelix.common.AppConfig;
import com.zenrelix.periodlite.initializer.AdsInitializer;

import backup.AccountPrefs;

import base.BaseApplication;

import di.AppComponent;
import di.DaggerAppComponent;

import module.AppModule;

import app.period.NotificationHelper;

public class PeriodApp extends BaseApplication {
    public static PeriodApp getInstance() {
        return instance;
    }

    private static PeriodApp instance;

    private AppComponent appComponent;

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * The instance is set in the constructor as well as in onCreate, so getInstance() returns this
     * object even before onCreate runs.
     */
    public PeriodApp() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // AppConfig is initialised first, so that every later step and component in this method
        // can already use it.
        AppConfig.init(getApplicationContext());

        // Preloads the AsyncTask class
        try {
            // Any failure, including a missing class, is swallowed, so startup always continues.
            Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {
        }

        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();

        // The component must be built just above before it can inject into this application.
        getAppComponent().inject(this);

        AccountPrefs.init(getApplicationContext());

        // Notification channels exist from API 26 on, so on older devices no channels are created.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper notificationHelper = NotificationHelper.create(this);
            notificationHelper.createChannels();
        }

        // The ads initializer is run eagerly here through androidx.startup, as the last step of
        // startup.
        AppInitializer.getInstance(this).initializeComponent(AdsInitializer.class);
    }


}

package com.zenrelix.periodlite.initializer;

import android.content.Context;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * Started last by PeriodApp through androidx.startup. Ads are a stand-in here (see stubs/), so
 * there is nothing to set up.
 */
public class AdsInitializer implements Initializer<Void> {
    @Override
    public Void create(Context context) {
        return null;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}

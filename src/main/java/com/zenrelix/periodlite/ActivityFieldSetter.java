/*
 * Stores the given cycle info into the setup activity's wizardData field.
 */
package com.zenrelix.periodlite;

import app.period.CycleInfo;

public final class ActivityFieldSetter {

    public static void setHelper(SetupActivity activity, CycleInfo mPeriodData) {
        activity.wizardData = mPeriodData;
    }
}

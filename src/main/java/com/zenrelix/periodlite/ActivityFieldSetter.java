package com.zenrelix.periodlite;

import period.PeriodMasterData;

public final class ActivityFieldSetter {

    /**
     * Assigns the data object directly; nothing is copied or null-checked.
     */
    public static void setHelper(SetupActivity activity, PeriodMasterData mPeriodData) {
        activity.wizardData = mPeriodData;
    }
}

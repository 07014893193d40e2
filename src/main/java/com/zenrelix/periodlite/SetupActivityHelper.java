/*
 * Stores the given setup data on the activity's wizardData field, replacing any previous value.
 */
package com.zenrelix.periodlite;

import app.period.CycleInfo;

public abstract class SetupActivityHelper {

    public static void setPreferences(SetupActivity setupActivity,
                                          CycleInfo wizardData) {
        setupActivity.wizardData = wizardData;
    }
}

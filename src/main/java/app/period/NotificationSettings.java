/*
 * Holds the reminder settings for four notification kinds: period, late period, fertility and
 * ovulation. Each kind has an enabled switch, three option flags, a custom label and a time of day
 * that defaults to 8:00. A kind counts as active only when it is enabled and at least one of its
 * options is set, and isAnyActive combines all four. Label getters fall back to a string resource
 * when the stored label is empty, and setters store trimmed text only when it differs from what
 * the getter would show.
 */
package app.period;

import android.text.TextUtils;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

public class NotificationSettings {
    public boolean periodEnabled = false;
    public boolean periodLateEnabled = false;
    public boolean fertilityEnabled = false;
    public boolean ovulationEnabled = false;
    /**
     * An empty label means the getter substitutes the default resource text.
     */
    public String periodLabel = "";
    public String periodLateLabel = "";
    public String fertilityLabel = "";
    public String ovulationLabel = "";
    public boolean periodFirstOption = false;
    public boolean periodSecondOption = false;
    public boolean periodThirdOption = false;
    public boolean periodLateFirstOption = false;
    public boolean periodLateSecondOption = false;
    public boolean periodLateThirdOption = false;
    public boolean fertilityFirstOption = false;
    public boolean fertilitySecondOption = false;
    public boolean fertilityThirdOption = false;
    public boolean ovulationFirstOption = false;
    public boolean ovulationSecondOption = false;
    public boolean ovulationThirdOption = false;
    /**
     * Each time is split into an hour field and a minute field; all four times default to 8 and 0.
     */
    public int periodHour = 8;
    public int periodMinute = 0;
    public int periodLateHour = 8;
    public int periodLateMinute = 0;
    public int fertilityHour = 8;
    public int fertilityMinute = 0;
    public int ovulationHour = 8;
    public int ovulationMinute = 0;

    public boolean hasFertilityOptions() {
        return fertilityFirstOption || fertilitySecondOption || fertilityThirdOption;
    }

    /**
     * For example, enabled with all three options off is still inactive, and options set while
     * disabled are inactive too.
     */
    public boolean isFertilityActive() {
        return fertilityEnabled && hasFertilityOptions();
    }

    /**
     * Reads the default from the application resources on each call, so the result reflects the
     * current resources.
     */
    public String getFertilityLabel() {
        if (TextUtils.isEmpty(fertilityLabel)) {
            return PeriodApp.getInstance().getString(R.string.fertility_notification_label);
        }
        return fertilityLabel;
    }

    public String getOvulationLabel() {
        if (TextUtils.isEmpty(ovulationLabel)) {
            return PeriodApp.getInstance().getString(R.string.ovulation_notification_label);
        }
        return ovulationLabel;
    }

    public String getPeriodLateLabel() {
        if (TextUtils.isEmpty(periodLateLabel)) {
            return PeriodApp.getInstance().getString(R.string.period_late_notification_label);
        }
        return periodLateLabel;
    }

    public String getPeriodLabel() {
        if (TextUtils.isEmpty(periodLabel)) {
            return PeriodApp.getInstance().getString(R.string.period_notification_label);
        }
        return periodLabel;
    }

    /**
     * True when at least one of the four kinds is enabled with an option set.
     */
    public boolean isAnyActive() {
        return isPeriodActive() || isPeriodLateActive() || isFertilityActive() || isOvulationActive();
    }

    public boolean hasOvulationOptions() {
        return ovulationFirstOption || ovulationSecondOption || ovulationThirdOption;
    }

    public boolean isOvulationActive() {
        return ovulationEnabled && hasOvulationOptions();
    }

    public boolean hasPeriodOptions() {
        return periodFirstOption || periodSecondOption || periodThirdOption;
    }

    public boolean hasPeriodLateOptions() {
        return periodLateFirstOption || periodLateSecondOption || periodLateThirdOption;
    }

    public boolean isPeriodLateActive() {
        return periodLateEnabled && hasPeriodLateOptions();
    }

    public boolean isPeriodActive() {
        return periodEnabled && hasPeriodOptions();
    }

    /**
     * Trims the input, then skips the write when it equals the label currently shown, including
     * the default resource text. For example, with the field empty, passing the default text with
     * spaces around it leaves the field empty. Blank input trims to empty, so the getter falls
     * back to the default, and null also clears the field.
     */
    public void setFertilityLabel(String string) {
        if (string != null) {
            String trimmed = string.trim();
            if (!trimmed.equals(getFertilityLabel())) {
                fertilityLabel = trimmed;
            }
        } else {
            fertilityLabel = "";
        }
    }

    /**
     * Same rules as setFertilityLabel, compared against the ovulation label and its default
     * resource.
     */
    public void setOvulationLabel(String string) {
        if (string != null) {
            String trimmed = string.trim();
            if (!trimmed.equals(getOvulationLabel())) {
                ovulationLabel = trimmed;
            }
        } else {
            ovulationLabel = "";
        }
    }

    /**
     * Same rules as setFertilityLabel, compared against the late-period label and its default
     * resource.
     */
    public void setPeriodLateLabel(String string) {
        if (string != null) {
            String trimmed = string.trim();
            if (!trimmed.equals(getPeriodLateLabel())) {
                periodLateLabel = trimmed;
            }
        } else {
            periodLateLabel = "";
        }
    }

    /**
     * Same rules as setFertilityLabel, compared against the period label and its default resource.
     */
    public void setPeriodLabel(String string) {
        if (string != null) {
            String trimmed = string.trim();
            if (!trimmed.equals(getPeriodLabel())) {
                periodLabel = trimmed;
            }
        } else {
            periodLabel = "";
        }
    }
}

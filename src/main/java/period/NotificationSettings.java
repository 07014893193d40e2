/*
 * Holds reminder preferences for four alert kinds: period, late period, fertile window and
 * ovulation. Each kind has an on switch, custom text, three day-option flags and an hour and
 * minute. An alert counts as on only when its switch and at least one of its day options are set.
 * The text getters fall back to a localized label when the custom text is empty. The setters trim
 * input and leave the field unchanged when the input equals what the getter would show.
 */
package period;

import android.text.TextUtils;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

public class NotificationSettings {
	public boolean periodNotifOn = false;
	public boolean periodLateNotifOn = false;
	public boolean fertilNotifOn = false;
	public boolean ovulationNotifOn = false;

	public String periodNotifText = "";
	public String periodLateNotifText = "";
	public String fertilNotifText = "";
	public String ovulationNotifText = "";
	
	/**
	 * Three day options per alert kind. At least one must be true for the matching is*NotifOn
	 * method to report true.
	 */
	public boolean period1DayOn = false; 
	public boolean period2DayOn = false;
	public boolean period3DayOn = false;

	public boolean periodLate1DayOn = false;
	public boolean periodLate2DayOn = false;
	public boolean periodLate3DayOn = false;

	public boolean fertil1DayOn = false;
	public boolean fertil2DayOn = false;
	public boolean fertil3DayOn = false;

	public boolean ovulation1DayOn = false;
	public boolean ovulation2DayOn = false;
	public boolean ovulation3DayOn = false;

	/**
	 * Every alert kind defaults to hour 8, minute 0, and values are stored as given.
	 */
	public int periodHour = 8;
	public int periodMin = 0;
	public int periodLateHour = 8;
	public int periodLateMin = 0;
	public int fertilHour = 8;
	public int fertilMin = 0;
	public int ovulationHour = 8;
	public int ovulationMin = 0;

	public boolean hasFertilDayAlert() {
		return fertil1DayOn || fertil2DayOn || fertil3DayOn;
	}
	
	public boolean isFertilNotifOn() {
		return fertilNotifOn && hasFertilDayAlert();
	}

	public String getFertilNotifText() {
		// TextUtils.isEmpty is true for both null and an empty string, so either one yields the
		// localized default label. PeriodApp.getInstance() must be available when this runs.
		if (TextUtils.isEmpty(fertilNotifText)) {
			return PeriodApp.getInstance().getString(R.string.fertility_notification_label);
		}
		return fertilNotifText;
	}
	
	public String getOvulationNotifText() {
		if (TextUtils.isEmpty(ovulationNotifText)) {
			return PeriodApp.getInstance().getString(R.string.ovulation_notification_label);
		}
		return ovulationNotifText;
	}
	
	public String getPeriodLateNotifText() {
		if (TextUtils.isEmpty(periodLateNotifText)) {
			return PeriodApp.getInstance().getString(R.string.period_late_notification_label);
		}
		return periodLateNotifText;
	}

	public String getPeriodNotifText() {
		if (TextUtils.isEmpty(periodNotifText)) {
			return PeriodApp.getInstance().getString(R.string.period_notification_label);
		}
		return periodNotifText;
	}

	/**
	 * Uses the is*NotifOn checks, so a switch that is on with all three day options off does not
	 * count.
	 */
	public boolean isAnyNotifOn() {
		return isPeriodNotifOn() || isPeriodLateNotifOn() || isFertilNotifOn() || isOvulationNotifOn();
	}

	public boolean hasOvulationDayAlert() {
		return ovulation1DayOn || ovulation2DayOn || ovulation3DayOn;
	}

	public boolean isOvulationNotifOn() {
		return ovulationNotifOn && hasOvulationDayAlert();
	}

	public boolean hasPeriodDayAlert() {
		return period1DayOn || period2DayOn || period3DayOn;
	}

	public boolean hasPeriodLateDayAlert() {
		return periodLate1DayOn || periodLate2DayOn || periodLate3DayOn;
	}

	public boolean isPeriodLateNotifOn() {
		return periodLateNotifOn && hasPeriodLateDayAlert();
	}

	public boolean isPeriodNotifOn() {
		return periodNotifOn && hasPeriodDayAlert();
	}

	/**
	 * Trims the text and stores it unless it equals what the getter currently returns. Example
	 * with default label L: passing " L " leaves the field empty, so the default keeps showing,
	 * and passing "Hi" stores "Hi". Passing "" after that stores "" and brings the default back,
	 * and null also clears it.
	 */
	public void setFertilNotifText(String fertilNotifText) {
		if (fertilNotifText != null) {
			String trimmed = fertilNotifText.trim();
			if (!trimmed.equals(getFertilNotifText())) {
				this.fertilNotifText = trimmed;
			}
		} else {
			this.fertilNotifText = "";
		}
	}

	/**
	 * Same rules as setFertilNotifText, checked against getOvulationNotifText.
	 */
	public void setOvulationNotifText(String ovulationNotifText) {
        if (ovulationNotifText != null) {
            String trimmed = ovulationNotifText.trim();
            if (!trimmed.equals(getOvulationNotifText())) {
                this.ovulationNotifText = trimmed;
            }
        } else {
            this.ovulationNotifText = "";
        }
    }

	/**
	 * Same rules as setFertilNotifText, checked against getPeriodLateNotifText.
	 */
	public void setPeriodLateNotifText(String periodLateNotifText) {
        if (periodLateNotifText != null) {
            String trimmed = periodLateNotifText.trim();
            if (!trimmed.equals(getPeriodLateNotifText())) {
                this.periodLateNotifText = trimmed;
            }
        } else {
            this.periodLateNotifText = "";
        }
    }

	/**
	 * Same rules as setFertilNotifText, checked against getPeriodNotifText.
	 */
	public void setPeriodNotifText(String periodNotifText) {
        if (periodNotifText != null) {
            String trimmed = periodNotifText.trim();
            if (!trimmed.equals(getPeriodNotifText())) {
                this.periodNotifText = trimmed;
            }
        } else {
            this.periodNotifText = "";
        }
    }
}

/*
 * Enumerates four card kinds, each with a numeric id, an enabled flag, title, help and icon
 * resource ids, and a pinned flag. Every value except the id is set through a public setter, so
 * changes made at runtime affect the single shared constant for the whole process. fromId maps a
 * stored id back to its constant.
 */
package period;

import com.zenrelix.periodlite.R;

public enum CardType {
    PERIOD(1, true, R.string.calendar_title, R.string.period_help, R.drawable.ic_calendar_24, true),
    OVULATION(2, true, R.string.fertile_days, R.string.ovulation_help, R.drawable.ic_egg, false),
    TEMPERATURE(3, true, R.string.body_temperature, R.string.temperature_help, R.drawable.ic_temperature24, true),
    PILL(4, true, R.string.birth_control, R.string.birth_control_help, R.drawable.ic_pill, false);
    
    private boolean enabled;
    private int helpRes;
    private int iconRes;
    private int id;
    private boolean pinned;
    private int titleRes;

    /**
     * Arguments in order: id, enabled, title resource, help resource, icon resource, pinned.
     */
    private CardType(int i, boolean z, int i2, int i3, int i4, boolean z2) {
        this.id = i;
        setEnabled(z);
        setTitleRes(i2);
        setHelpRes(i3);
        setIconRes(i4);
        setPinned(z2);
    }

    public int getId() {
        return this.id;
    }

    public int getTitleRes() {
        return this.titleRes;
    }

    public int getHelpRes() {
        return this.helpRes;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    /**
     * Changes the shared enum constant, so every holder of this type sees the new value.
     */
    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public void setTitleRes(int i) {
        this.titleRes = i;
    }

    public void setHelpRes(int i) {
        this.helpRes = i;
    }

    public void setIconRes(int i) {
        this.iconRes = i;
    }

    public void setPinned(boolean z) {
        this.pinned = z;
    }

    /**
     * Ids 1 to 4 map to the constants in declaration order; any other id, for example 0 or 5,
     * returns null.
     */
    public static CardType fromId(int i) {
        if (i == 1) {
            return PERIOD;
        }
        if (i == 2) {
            return OVULATION;
        }
        if (i == 3) {
            return TEMPERATURE;
        }
        if (i != 4) {
            return null;
        }
        return PILL;
    }
}

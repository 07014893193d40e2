/*
 * Lists the four cards that can be shown, each with a stored number, a default enabled state,
 * title, help and icon resources, and a pinned flag. CardsManager writes the numbers 1 to 4 and
 * reads them back through fromValue, so they must stay stable. The setters change the shared enum
 * constant for the whole process, and CardsManager.defaultCards picks up any enabled change made
 * through them.
 */
package app.period;

import com.zenrelix.periodlite.R;

public enum CardType {
    PERIOD(1, true, R.string.calendar_title, R.string.period_help, R.drawable.ic_calendar_24, true),
    OVULATION(2, true, R.string.fertile_days, R.string.ovulation_help, R.drawable.ic_egg, false),
    TEMPERATURE(3, true, R.string.body_temperature, R.string.temperature_help, R.drawable.ic_temperature24, true),
    PILL(4, true, R.string.birth_control, R.string.birth_control_help, R.drawable.ic_pill, false);

    private boolean enabled;
    private int titleRes;
    private int helpRes;
    private int iconRes;
    private boolean pinned;
    /**
     * The number used in saved card settings; unlike the other fields it has no setter.
     */
    private int value;

    CardType(int value, boolean enabled, int titleRes, int helpRes, int iconRes, boolean pinned) {
        this.value = value;
        this.setEnabled(enabled);
        this.setTitleRes(titleRes);
        this.setHelpRes(helpRes);
        this.setIconRes(iconRes);
        this.setPinned(pinned);
    }

    /**
     * Maps a stored number back to its card, for example 3 to TEMPERATURE. Any number outside 1 to
     * 4 gives null, which callers must handle.
     */
    public static CardType fromValue(int value) {
        CardType cardType;
        switch (value) {
            default: {
                cardType = null;
                break;
            }
            case 4: {
                cardType = PILL;
                break;
            }
            case 3: {
                cardType = TEMPERATURE;
                break;
            }
            case 2: {
                cardType = OVULATION;
                break;
            }
            case 1: {
                cardType = PERIOD;
                break;
            }
        }
        return cardType;
    }

    public int getValue() {
        return this.value;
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
     * An enum constant is a single shared instance, so this changes the flag for every user of the
     * constant until the process ends.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setHelpRes(int helpRes) {
        this.helpRes = helpRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}

/*
 * Mutable holder for a single enabled flag, set at construction and changeable later through
 * setEnabled.
 */
package app.period;

public class Toggle {
    private boolean mEnabled;

    public Toggle(boolean enabled) {
        this.mEnabled = enabled;
    }

    public boolean getEnabled() {
        return this.mEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }
}

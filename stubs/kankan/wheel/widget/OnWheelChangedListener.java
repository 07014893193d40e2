// Stand-in for the Android wheel picker library (kankan.wheel): not served by Maven Central.
package kankan.wheel.widget;

/** Told when a wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

// Stand-in for the Android wheel picker library (kankan.wheel): not served by Maven Central.
package kankan.wheel.widget;

/** Told when the user starts and stops turning a wheel. */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}

package app.period;

public abstract class TemperatureValidator {
    // accepts a reading in either the lower or the higher scale range, or the unset value -1
    public static boolean isValid(double value) {
        if (value < 42.0 && value > 33.0) {
            return true;
        }
        if (value < 106.0 && value > 91.0) {
            return true;
        }
        return value == -1.0;
    }
}

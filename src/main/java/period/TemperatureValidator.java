package period;

public class TemperatureValidator
{
    // Accepts a Celsius or Fahrenheit body temperature, or -1 for no value
    public static boolean isValidTemperature(final double temperature) {
        // Bounds are exclusive: exactly 33.0, 42.0, 91.0 or 106.0 fail.
        return (temperature < 42.0 && temperature > 33.0) || (temperature < 106.0 && temperature > 91.0) || temperature == -1.0;
    }
}

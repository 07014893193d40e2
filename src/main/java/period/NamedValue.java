/*
 * Holds a name, a time and an int value. toString returns only the name, so rendering the object
 * as text shows just that.
 */
package period;

public class NamedValue {
    String name;
    long time;
    int value;

    public NamedValue(String name, long time, int value) {
        this.name = name;
        this.time = time;
        this.value = value;
    }

    public int getValue() { return value; }

    public long getTime() { return time; }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Scans an int array linearly for a value; a null or empty array yields false.
 */
package app.period;

public abstract class ArrayUtils {
    public static boolean contains(int[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) return true;
        }
        return false;
    }
}

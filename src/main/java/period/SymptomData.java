/*
 * Holds three empty public static arrays: one long, two int.
 */
package period;

public class SymptomData {
    public static final long[] symptomFlags = new long[] {};

    public static final int[] symptomNames = new int[] {};

    public static final int[] extraIds = new int[] {};
}

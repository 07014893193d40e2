/*
 * Shared zero-length long and int arrays, reusable wherever an empty array is needed.
 */
package period;

public class EmptyArrays {
    public static final long[] noLongs = new long[0];
    public static final int[] noInts = new int[0];
    public static final int[] noOffsets = new int[0];
}

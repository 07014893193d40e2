/*
 * Checks whether an int array contains a value by scanning it linearly; a null array counts as
 * empty and yields false.
 */
package period;

public class ArrayUtils {
    public static boolean contains(int[] array, int value)
    {
        // The null test sits in the loop condition, so a null array skips the loop and falls
        // through to false instead of throwing.
        for(int i=0; array!=null && i<array.length; i++)
        {
            if(array[i] == value)
            {
                // Returns at the first match, so duplicates are never visited.
                return true;
            }
        }
        return false;
    }
}

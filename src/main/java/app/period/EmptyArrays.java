/*
 * Holds three parallel five-entry tables for moods: the single-bit flags 1, 2, 4, 8 and 16, the
 * matching name string resources, and one drawable resource per mood.
 */
package app.period;

import com.zenrelix.periodlite.R;

public abstract class EmptyArrays {
    public static final long[] longValues = { 1L << 0, 1L << 1, 1L << 2, 1L << 3, 1L << 4 };
    public static final int[] intValues = { R.string.mood_happy, R.string.mood_calm, R.string.mood_sad,
            R.string.mood_irritable, R.string.mood_anxious };
    public static final int[] otherIntValues = { R.drawable.mood_placeholder, R.drawable.mood_placeholder,
            R.drawable.mood_placeholder, R.drawable.mood_placeholder, R.drawable.mood_placeholder };
}

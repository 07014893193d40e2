/*
 * Holds three parallel arrays indexed alike: each bit flag in symptomFlags pairs with the label
 * and drawable at the same index. The summary builders test a day's symptom mask against each
 * flag.
 */
package app.period;

import com.zenrelix.periodlite.R;

public abstract class SymptomConstants
{
    public static final long[] symptomFlags =
            { 1L << 0, 1L << 1, 1L << 2, 1L << 3, 1L << 4, 1L << 5 };

    public static final int[] symptomLabels =
            { R.string.symptom_cramps, R.string.headache, R.string.symptom_bloating,
              R.string.symptom_acne, R.string.symptom_tender_breasts, R.string.symptom_fatigue };

    public static final int[] symptomResIds =
            { R.drawable.symptom_placeholder, R.drawable.symptom_placeholder, R.drawable.symptom_placeholder,
              R.drawable.symptom_placeholder, R.drawable.symptom_placeholder, R.drawable.symptom_placeholder };
}

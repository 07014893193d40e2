package app.period;

public abstract class SymptomConstants
{
    public static final long[] symptomFlags =
            { };

    public static final int[] symptomLabels =
            { };

    public static final int[] symptomResIds =
            { };
}

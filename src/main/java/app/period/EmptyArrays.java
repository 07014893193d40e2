package app.period;

public abstract class EmptyArrays {
    public static final long[] longValues = new long[0];
    public static final int[] intValues = new int[0];
    public static final int[] otherIntValues = new int[0];
}

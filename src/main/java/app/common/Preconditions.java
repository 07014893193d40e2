package app.common;

public abstract class Preconditions {
    /**
     * Returns the reference itself, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}

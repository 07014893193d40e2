package app.data;

/**
 * The birth control method stored in PillWizardData by its value. UNDEFINED stands for "turn off"
 * in the wizard and is never stored; the stored 0 of a wizard never run is no method.
 */
public enum ContraceptionMethod {
    UNDEFINED(-1),
    PILL(1),
    PATCH(2),
    RING(3);

    private final int value;

    ContraceptionMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Null for a value that no method has.
     */
    public static ContraceptionMethod fromValue(int value) {
        for (ContraceptionMethod method : values()) {
            if (method.value == value) {
                return method;
            }
        }
        return null;
    }

    public static ContraceptionMethod fromId(int id) {
        return fromValue(id);
    }
}

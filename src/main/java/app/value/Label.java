/*
 * Holds a string label that is created only through the static factory, and builds Child objects
 * that pair this label, as parent, with a second string.
 */
package app.value;

import app.common.Preconditions;

public class Label {
    private final String value;

    private Label(String value) {
        this.value = Preconditions.checkNotNull(value);
    }

    // used by subclasses
    protected Label() {
        // Leaves value null, unlike the factory path, which passes its argument through
        // checkNotNull.
        this.value = null;
    }

    public static Label of(String value) {
        return new Label(value);
    }

    public Child child(String value) {
        return new Child(this, Preconditions.checkNotNull(value));
    }

    public static class Child {
        private Label parent;
        private String value;

        private Child(Label parent, String value) {
            this.parent = parent;
            this.value = value;
        }
    }
}

/*
 * Holds a present optional value: get returns the wrapped reference and isPresent always answers
 * true. Equality compares the wrapped references with equals, and toString renders
 * Optional.of(value).
 */
package app.common;

final class Present extends Optional {
    private final Object reference;

    Present(Object reference) {
        this.reference = reference;
    }

    @Override
    public Object get() {
        return this.reference;
    }

    @Override
    public boolean isPresent() {
        return true;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Present) {
            Present other = (Present) object;
            return this.reference.equals(other.reference);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.reference.hashCode() + 1502476572;
    }

    @Override
    public String toString() {
        String string = String.valueOf(this.reference);
        // The capacity is the text length plus 13, which is the 12 characters of Optional.of( plus
        // the closing parenthesis.
        int length = string.length() + 13;
        StringBuilder stringBuilder = new StringBuilder(length);
        stringBuilder.append("Optional.of(");
        stringBuilder.append(string);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}

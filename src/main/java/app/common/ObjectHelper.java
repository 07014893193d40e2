/*
 * Builds debug strings of the form SimpleName{v1, v2} and picks the first non-null of two
 * references. toStringHelper takes the simple class name of the given object. Each add call
 * appends a node to a linked chain held by the helper, and toString walks that chain in insertion
 * order, skipping null or empty values only when the matching flag is set.
 */
package app.common;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public abstract class ObjectHelper {
    /**
     * Returns the first argument when it is not null, else the second; for example (null, "b")
     * gives "b". Throws NullPointerException only when both are null, so a returned value is never
     * null.
     */
    public static Object firstNonNull(Object object, Object object2) {
        if (object == null) {
            if (object2 == null) {
                throw new NullPointerException("Both parameters are null");
            }
            return object2;
        }
        return object;
    }

    /**
     * The object must not be null, since getClass is called on it.
     */
    public static ToStringHelper toStringHelper(Object object) {
        String string = object.getClass().getSimpleName();
        return new ToStringHelper(string);
    }

    public static final class ToStringHelper {
        /**
         * Dummy head node that never holds a value. toString starts from its next node, and
         * holderTail starts here so the first append needs no special case.
         */
        private final ValueHolder holderHead = new ValueHolder();
        private ValueHolder holderTail = holderHead;
        private boolean omitNullValues = false;
        private boolean omitEmptyValues = false;
        private final String className;

        private ToStringHelper(String string) {
            this.className = (String) Preconditions.checkNotNull(string);
        }

        /**
         * Appends a fresh node after the current tail and moves the tail to it, so values keep
         * insertion order at constant cost per add.
         */
        private ValueHolder newHolder() {
            ValueHolder holder = new ValueHolder();
            holderTail.next = holder;
            holderTail = holder;
            return holder;
        }

        private ToStringHelper addHolder(Object value) {
            newHolder().value = value;
            return this;
        }

        /**
         * Counts a non-null value as empty when it is zero-length text, an empty collection or
         * map, an absent Optional, or a zero-length array; anything else is non-empty. The value
         * must not be null, because getClass is called on it, and toString only calls this for
         * non-null values.
         */
        private static boolean isEmptyValue(Object object) {
            if (object instanceof CharSequence) {
                return ((CharSequence) object).length() == 0;
            }
            if (object instanceof Collection) {
                return ((Collection) object).isEmpty();
            }
            if (object instanceof Map) {
                return ((Map) object).isEmpty();
            }
            if (object instanceof Optional) {
                return !((Optional) object).isPresent();
            }
            return object.getClass().isArray() && Array.getLength(object) == 0;
        }

        /**
         * Records a value with no name, so toString prints it without a name= prefix.
         */
        public ToStringHelper add(Object object) {
            return addHolder(object);
        }

        @Override
        public String toString() {
            boolean omitNulls = omitNullValues;
            boolean omitEmpty = omitEmptyValues;
            StringBuilder stringBuilder = new StringBuilder(32);
            stringBuilder.append(className);
            stringBuilder.append('{');
            ValueHolder holder = holderHead.next;
            String separator = "";
            for (; holder != null; holder = holder.next) {
                Object value = holder.value;
                // Null values are printed unless omitNulls is set, and non-null values are printed
                // unless omitEmpty is set and the value is empty. With both flags at their false
                // defaults, each value is printed, with null shown as the text null.
                if (value == null ? !omitNulls : !omitEmpty || !isEmptyValue(value)) {
                    stringBuilder.append(separator);
                    String name = holder.name;
                    if (name != null) {
                        stringBuilder.append(name);
                        stringBuilder.append('=');
                    }
                    if (value != null && value.getClass().isArray()) {
                        // wrapping in a one-element array lets deepToString print nested arrays; the outer brackets are cut off
                        String text = Arrays.deepToString(new Object[]{value});
                        // For an int array {1, 2}, deepToString gives [[1, 2]], and trimming the
                        // outer pair leaves [1, 2].
                        stringBuilder.append(text, 1, text.length() - 1);
                    } else {
                        stringBuilder.append(value);
                    }
                    // The separator is set only after the first printed value, so skipped values
                    // leave no stray comma.
                    separator = ", ";
                }
            }
            return stringBuilder.append('}').toString();
        }

        private static class ValueHolder {
            String name;
            Object value;
            ValueHolder next;
        }
    }
}

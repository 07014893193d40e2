/*
 * Wraps a supplier so that the delegate runs on the first call and later calls reuse the stored
 * result, and builds suppliers that always return one fixed instance. memoize chooses the
 * serializable or the non-serializable caching wrapper depending on whether the delegate is
 * Serializable. Both caching wrappers use double-checked locking on a volatile initialized flag,
 * so concurrent first calls invoke the delegate only once.
 */
package app.common;

import java.io.Serializable;
import java.util.Objects;

import app.value.ObjectEquals;

public abstract class Suppliers {
    public static Supplier memoize(Supplier supplier) {
        // Suppliers that already memoize are returned unchanged, so no second caching layer is
        // added; for example memoize(memoize(s)) returns the same wrapper as memoize(s).
        if (!(supplier instanceof NonSerializableMemoizingSupplier) && !(supplier instanceof MemoizingSupplier)) {
            return supplier instanceof Serializable
                    ? new MemoizingSupplier(supplier)
                    : new NonSerializableMemoizingSupplier(supplier);
        }
        return supplier;
    }

    /**
     * The returned supplier is serializable and compares equal to another instance supplier whose
     * instance is equal under ObjectEquals.equal.
     */
    public static Supplier ofInstance(Object object) {
        return new InstanceSupplier(object);
    }

    static class MemoizingSupplier
    implements Supplier,
    Serializable {
        final Supplier delegate;
        /**
         * Transient, so a deserialized copy starts uninitialized and calls the serialized delegate
         * again on its first get.
         */
        transient volatile boolean initialized;
        transient Object value;

        MemoizingSupplier(Supplier supplier) {
            this.delegate = (Supplier) Preconditions.checkNotNull(supplier);
        }

        @Override
        public Object get() {
            // The first check, made without the lock, lets calls after initialization skip
            // locking. The second check, inside the lock, stops a thread that waited for the lock
            // from calling the delegate a second time.
            if (!initialized) {
                synchronized (this) {
                    if (!initialized) {
                        // The value is written before the volatile flag, so any thread that sees
                        // initialized as true also sees the stored value. If the delegate throws,
                        // the flag stays false and the next call tries again.
                        Object result = value = delegate.get();
                        initialized = true;
                        return result;
                    }
                }
            }
            // Calls after the first one return the cached value passed through Unwrapper.unwrap,
            // while the first call returns the delegate's result directly.
            return Unwrapper.unwrap(value);
        }

        @Override
        public String toString() {
            // Before the first get the description is the delegate itself, and after it the
            // returned value. The capacities add 25 for the 24 characters of <supplier that
            // returned plus the closing angle bracket, and 19 for the 18 characters of
            // Suppliers.memoize( plus the closing parenthesis.
            Object description;
            if (initialized) {
                String string = String.valueOf(value);
                int length = string.length() + 25;
                description = new StringBuilder(length).append("<supplier that returned ").append(string).append(">").toString();
            } else {
                description = delegate;
            }
            String string = String.valueOf(description);
            int length = string.length() + 19;
            return new StringBuilder(length).append("Suppliers.memoize(").append(string).append(")").toString();
        }
    }

    static class NonSerializableMemoizingSupplier
    implements Supplier {
        /**
         * Volatile and cleared after the first successful get. toString also treats null here as
         * the sign that a value has been cached.
         */
        volatile Supplier delegate;
        volatile boolean initialized;
        /**
         * Not volatile, because it is written before the volatile initialized flag and is read
         * only after that flag has been seen as true.
         */
        Object value;

        NonSerializableMemoizingSupplier(Supplier supplier) {
            this.delegate = (Supplier) Preconditions.checkNotNull(supplier);
        }

        @Override
        public Object get() {
            if (!initialized) {
                synchronized (this) {
                    if (!initialized) {
                        Supplier supplier = this.delegate;
                        Objects.requireNonNull(supplier);
                        Object result = value = supplier.get();
                        initialized = true;
                        // the delegate is released once its value is cached
                        this.delegate = null;
                        return result;
                    }
                }
            }
            return Unwrapper.unwrap(value);
        }

        @Override
        public String toString() {
            Object description = this.delegate;
            if (description == null) {
                String string = String.valueOf(value);
                int length = string.length() + 25;
                description = new StringBuilder(length).append("<supplier that returned ").append(string).append(">").toString();
            }
            String string = String.valueOf(description);
            int length = string.length() + 19;
            return new StringBuilder(length).append("Suppliers.memoize(").append(string).append(")").toString();
        }
    }

    private static class InstanceSupplier
    implements Supplier,
    Serializable {
        final Object instance;

        InstanceSupplier(Object instance) {
            this.instance = instance;
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof InstanceSupplier) {
                InstanceSupplier other = (InstanceSupplier) object;
                return ObjectEquals.equal(this.instance, other.instance);
            }
            return false;
        }

        @Override
        public Object get() {
            return this.instance;
        }

        @Override
        public int hashCode() {
            // Objects.hashCode gives 0 for a null instance, so a supplier holding null still
            // hashes.
            return Objects.hashCode(this.instance);
        }

        @Override
        public String toString() {
            String string = String.valueOf(this.instance);
            // 22 is the 21 characters of Suppliers.ofInstance( plus the closing parenthesis.
            int length = string.length() + 22;
            StringBuilder stringBuilder = new StringBuilder(length);
            stringBuilder.append("Suppliers.ofInstance(");
            stringBuilder.append(string);
            stringBuilder.append(")");
            return stringBuilder.toString();
        }
    }
}

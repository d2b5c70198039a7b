/*
 * Holds a value fetched from the runtime library on the first get and caches it; concurrent first
 * calls may each fetch, but compareAndSet keeps only one result.
 */
package pelbenix.tm;

import java.util.concurrent.atomic.AtomicReference;

final class LazyLibProperty<T> {

    /**
     * A private sentinel, so a fetched null is cached too.
     */
    private static final Object LAZY = new Object();

    @SuppressWarnings("unchecked")
    private T getLazyValue() {
        return (T) LAZY;
    }

    private final long handle;
    private final ObjectKind kind;
    private final AtomicReference<T> value = new AtomicReference<>(getLazyValue());

    LazyLibProperty(long handle, ObjectKind kind) {
        this.handle = handle;
        this.kind = kind;
    }

    public T get() {
        T result = value.get();
        if (result == getLazyValue()) {
            result = Library.fromLibHandle(handle, kind);
            if (!value.compareAndSet(getLazyValue(), result))
                result = value.get();
        }
        return result;
    }

}

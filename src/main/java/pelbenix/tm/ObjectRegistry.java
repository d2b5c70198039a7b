package pelbenix.tm;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * A thread-safe registry of handles to values of type `T`.
 */
final class ObjectRegistry<T> {

    /**
     * Maps objects to their respective handles, comparing objects by identity.
     */
    private final IdentityHashMap<T, Long> objectHandles = new IdentityHashMap<>();

    /**
     * Stores a reference to every object that maps to a handle, indexed by handle. When an object is
     * removed, its slot is set to `null`.
     */
    private final ArrayList<T> objectReferences = new ArrayList<>();

    /**
     * Reserves handle 0 for null, so real objects start at handle 1.
     */
    public ObjectRegistry() {
        objectHandles.put(null, 0L);
        objectReferences.add(null);
        assert toObjectHandle(null) == 0;
        assert fromObjectHandle(0) == null;
    }

    /**
     * Checks that the null reservation is intact; used only inside asserts.
     */
    private boolean checkNullObjectHandle() {
        synchronized (objectHandles) {
            return objectHandles.containsKey(null) && objectHandles.get(null) == 0 && objectReferences.get(0) == null;
        }
    }

    /**
     * Obtains a handle for the given object. If the object is already registered, this handle will
     * be the handle created in the past. Therefore, this operation is idempotent for the same object.
     * <p>
     * This operation is thread-safe.
     *
     * @param object the object for which a handle is to be created
     * @return a handle for the given object. The value 0 is reserved for the `null` object.
     */
    long toObjectHandle(T object) {
        if (object == null) {
            assert checkNullObjectHandle();
            return 0;
        }
        synchronized (objectHandles) {
            Long handle = objectHandles.get(object);
            if (handle == null) {
                // New handles equal the list index; slots freed by remove are never reused, so
                // handles only grow.
                long newHandle = objectReferences.size();
                objectReferences.add(object);
                objectHandles.put(object, newHandle);
                return newHandle;
            }
            return handle;
        }
    }

    /**
     * Resolves the object associated with the handle.<p>
     * This operation is thread-safe.
     *
     * @param handle the handle obtained through previous {@link ObjectRegistry#toObjectHandle(T)} invocations.
     * @return the handle's matching object, or `null` if 0 is given or the object has been removed by
     *         {@link ObjectRegistry#remove(long, T)}.
     */
    <U extends T> U fromObjectHandle(long handle) {
        if (handle == 0) {
            assert checkNullObjectHandle();
            return null;
        }
        synchronized (objectHandles) {
            // An unknown handle throws IndexOutOfBoundsException, and a handle beyond int range
            // throws ArithmeticException.
            return (U) objectReferences.get(Math.toIntExact(handle));
        }
    }

    /**
     * Removes the given handle and object from the registry.<p>
     * This operation is thread-safe.
     *
     * @param handle The non-null handle previously obtained by this registry.
     * @param object The non-null object referenced by `handle`.
     */
    void remove(long handle, T object) {
        assert handle != 0;
        assert object != null;
        synchronized (objectHandles) {
            // Afterwards the handle resolves to null, and registering the same object again yields
            // a fresh handle.
            objectHandles.remove(object);
            objectReferences.set(Math.toIntExact(handle), null);
        }
        assert checkNullObjectHandle();
    }

}

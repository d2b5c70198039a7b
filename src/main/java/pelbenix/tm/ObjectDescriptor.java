package pelbenix.tm;

import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.util.function.Supplier;

/**
 * Describes how objects of one kind cross to the runtime library as structs of its layout.
 */
abstract class ObjectDescriptor<T> {

    /**
     * The struct being written or read on this thread; reading one struct may request other
     * objects, whose structs replace it until they are read.
     */
    private static final ThreadLocal<MemorySegment> struct = new ThreadLocal<>();

    /**
     * Names passed to set and get must be fields of this layout; an unknown name makes byteOffset
     * throw IllegalArgumentException.
     */
    final MemoryLayout layout;
    /**
     * An object of another class makes serialize throw ClassCastException, which the serializer
     * turns into NULL.
     */
    final Class<T> type;

    ObjectDescriptor(MemoryLayout layout, Class<T> type) {
        this.layout = layout;
        this.type = type;
    }

    /**
     * Writes the object into the current struct.
     */
    abstract void serialize(T object);

    /**
     * Reads an object from the current struct of the runtime library.
     */
    abstract T deserialize();

    final void serialize(MemorySegment into, Object object) {
        on(into, () -> {
            serialize(type.cast(object));
            return null;
        });
    }

    final T deserialize(MemorySegment from) {
        return on(from, this::deserialize);
    }

    /**
     * The finally restores the outer struct even when the work throws, so the outer read can go
     * on.
     */
    private <R> R on(MemorySegment current, Supplier<R> work) {
        MemorySegment outer = struct.get();
        struct.set(current);
        try {
            return work.get();
        } finally {
            struct.set(outer);
        }
    }

    private long offset(String name) {
        return layout.byteOffset(MemoryLayout.PathElement.groupElement(name));
    }

    /**
     * Writes the JVM handle of the object, 0 for null.
     */
    void set(String name, Object object) {
        set(name, Library.toObjectHandle(object));
    }

    void set(String name, MemorySegment address) {
        struct.get().set(ValueLayout.ADDRESS, offset(name), address);
    }

    /**
     * Writes the string, allocated in the current call's arena.
     */
    void set(String name, String string) {
        set(name, LibraryCall.current().serializeString(string));
    }

    /**
     * The overload follows the static type and must match the field: an int written to a JAVA_LONG
     * field fills only 4 of its 8 bytes.
     */
    void set(String name, int value) {
        struct.get().set(ValueLayout.JAVA_INT, offset(name), value);
    }

    void set(String name, long value) {
        struct.get().set(ValueLayout.JAVA_LONG, offset(name), value);
    }

    /**
     * A handle the runtime wrote; 0 means no object.
     */
    long getLibHandle(String name) {
        return struct.get().get(Library.LIB_HANDLE_LAYOUT, offset(name));
    }

    long getLong(String name) {
        return struct.get().get(ValueLayout.JAVA_LONG, offset(name));
    }

    int getInt(String name) {
        return struct.get().get(ValueLayout.JAVA_INT, offset(name));
    }

    MemorySegment getAddress(String name) {
        return struct.get().get(ValueLayout.ADDRESS, offset(name));
    }

    /**
     * Reads the NUL-terminated UTF-8 string that the field points to.
     */
    String getString(String name) {
        // The runtime's pointer has no size, so it is widened to read up to the NUL.
        return getAddress(name).reinterpret(Long.MAX_VALUE).getString(0);
    }

    /**
     * Returns a downcall handle to the function that the field points to.
     */
    MethodHandle getMethod(String name, FunctionDescriptor function) {
        // The descriptor must match the native function's signature; the linker cannot check it.
        return Library.linker.downcallHandle(getAddress(name), function);
    }

}

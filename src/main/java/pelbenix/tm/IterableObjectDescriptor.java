package pelbenix.tm;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.ValueLayout;
import java.util.Collection;

/**
 * Describes a collection as a struct holding its size and the address of its elements' handles;
 * the runtime's collections are read back as a LibIterable.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class IterableObjectDescriptor extends ObjectDescriptor<Collection> {

    public IterableObjectDescriptor() {
        super(MemoryLayout.structLayout(
            ValueLayout.JAVA_LONG.withName("count"),
            ValueLayout.ADDRESS.withName("items")
        ), Collection.class);
    }

    // The long cast on count picks the JAVA_LONG overload of set; an int would fill only half the
    // field.
    @Override
    public void serialize(Collection collection) {
        // Each element crosses as its JVM handle.
        long[] handles = collection.stream().mapToLong(Library::toObjectHandle).toArray();
        set("count", (long) handles.length);
        // The handles live in the current call's arena, like the struct that points to them.
        set("items", LibraryCall.current().arena.allocateFrom(Library.JVM_HANDLE_LAYOUT, handles));
    }

    @Override
    public Collection deserialize() {
        long count = getLong("count");
        // items points at count LIB handles of unknown extent; 3 handles are reinterpreted as 24
        // bytes.
        return new LibIterable(getAddress("items")
            .reinterpret(count * Library.LIB_HANDLE_LAYOUT.byteSize()).toArray(Library.LIB_HANDLE_LAYOUT));
    }

}

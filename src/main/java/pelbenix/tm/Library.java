package pelbenix.tm;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import pelbenix.tm.lexer.Lexer;
import pelbenix.tm.parser.Parser;
import pelbenix.tm.symbols.LanguageServer;

/**
 * The bridge to the native PelbeNix runtime library, whose file the system property
 * pelbenix.tm.library names; hands Java front-end implementations to the runtime and returns the
 * runtime's objects for them.
 */
public final class Library {

    /**
     * JVM handles name objects in the registry below and LIB handles name the runtime's objects;
     * both are 64-bit, and a LIB handle of 0 reads back as null.
     */
    static final ValueLayout.OfLong JVM_HANDLE_LAYOUT = ValueLayout.JAVA_LONG;
    static final ValueLayout.OfLong LIB_HANDLE_LAYOUT = ValueLayout.JAVA_LONG;
    static final AddressLayout VMT_STUB_LAYOUT = ValueLayout.ADDRESS;
    static final AddressLayout STRING_LAYOUT = ValueLayout.ADDRESS;
    /**
     * Java carrier types of the layouts above: a handle is a long, a string a MemorySegment
     * address.
     */
    static final Class<?> JVM_HANDLE_CLASS = long.class;
    static final Class<?> STRING_CLASS = MemorySegment.class;

    static final Linker linker = Linker.nativeLinker();
    /**
     * Upcall stubs live as long as the JVM, since the runtime library may call them at any time.
     */
    static final Arena callStubArena = Arena.global();

    /**
     * One descriptor per ObjectKind, in declaration order.
     */
    static final List<ObjectDescriptor<?>> descriptors = List.of(
        new TokenObjectDescriptor(),
        new IterableObjectDescriptor(),
        new LexerObjectDescriptor(),
        new ParserObjectDescriptor(),
        new ParseResultObjectDescriptor(),
        new SyntaxNodeObjectDescriptor(),
        new TextSpanObjectDescriptor(),
        new DiagnosticObjectDescriptor(),
        new ErrorCodeObjectDescriptor(),
        new DiagnosticArgumentObjectDescriptor(),
        new LanguageServerObjectDescriptor(),
        new SemanticModelObjectDescriptor(),
        new SemanticSymbolObjectDescriptor()
    );

    /**
     * Maps the JVM objects handed to the runtime to and from the JVM handles written into structs.
     */
    private static final ObjectRegistry<Object> objects = new ObjectRegistry<>();

    private static final MethodHandle registerObject;
    private static final MethodHandle requestObjects;

    static {
        // Without the property, class initialization fails, and every later use of Library throws
        // NoClassDefFoundError.
        String file = System.getProperty("pelbenix.tm.library");
        if (file == null)
            throw new IllegalStateException(
                "Set the system property pelbenix.tm.library to the file of the PelbeNix runtime library");
        // Loaded into the global arena, the library stays loaded for the JVM's lifetime.
        SymbolLookup runtime = SymbolLookup.libraryLookup(Path.of(file), Arena.global());
        // register_object takes an ObjectKind ordinal and a JVM handle and returns the runtime's
        // LIB handle.
        registerObject = linker.downcallHandle(runtime.find("register_object").orElseThrow(),
            FunctionDescriptor.of(LIB_HANDLE_LAYOUT, ValueLayout.JAVA_INT, JVM_HANDLE_LAYOUT));
        // request_objects takes a kind ordinal, a count and the address of that many LIB handles,
        // and returns the address of that many structs or NULL.
        requestObjects = linker.downcallHandle(runtime.find("request_objects").orElseThrow(),
            FunctionDescriptor.of(ValueLayout.ADDRESS, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.ADDRESS));
        try {
            // The method type must match both serialize and the function descriptor, or
            // initialization fails here.
            MemorySegment serializer = linker.upcallStub(MethodHandles.lookup().findStatic(Library.class, "serialize",
                    MethodType.methodType(MemorySegment.class, int.class, int.class, MemorySegment.class)),
                FunctionDescriptor.of(ValueLayout.ADDRESS, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.ADDRESS),
                callStubArena);
            // invokeExact needs the exact static type: a MemorySegment argument and a discarded
            // void result.
            linker.downcallHandle(runtime.find("set_serializer").orElseThrow(), FunctionDescriptor.ofVoid(ValueLayout.ADDRESS))
                .invokeExact(serializer);
        } catch (Throwable e) {
            // Without its serializer the runtime library cannot serve any object.
            throw new ExceptionInInitializerError(e);
        }
    }

    private Library() {
    }

    /**
     * Hands the lexer to the runtime library and returns the runtime's lexer for it.
     */
    public static Lexer lexer(Lexer impl) {
        return register(ObjectKind.LEXER, impl);
    }

    /**
     * Hands the parser to the runtime library and returns the runtime's parser for it.
     */
    public static Parser parser(Parser impl) {
        return register(ObjectKind.PARSER, impl);
    }

    /**
     * Hands the language server to the runtime library and returns the runtime's server for it.
     */
    public static LanguageServer languageServer(LanguageServer impl) {
        return register(ObjectKind.LANGUAGE_SERVER, impl);
    }

    private static <T> T register(ObjectKind kind, T impl) {
        long handle;
        try {
            // invokeExact needs the long cast and the exact argument types, an int ordinal and a
            // long handle.
            handle = (long) registerObject.invokeExact(kind.ordinal(), toObjectHandle(impl));
        } catch (Throwable e) {
            // The downcall's types are fixed above, so a failure is a programming error.
            throw new RuntimeException(e);
        }
        return fromLibHandle(handle, kind);
    }

    static long toObjectHandle(Object object) {
        return objects.toObjectHandle(object);
    }

    static <T> T fromObjectHandle(long handle) {
        return objects.fromObjectHandle(handle);
    }

    /**
     * Reads exactly length bytes, so the text needs no NUL terminator, unlike getString.
     */
    static String readString(MemorySegment segment, int length) {
        return new String(segment.reinterpret(length).toArray(ValueLayout.JAVA_BYTE), StandardCharsets.UTF_8);
    }

    /**
     * Only reports; callers go on with their null or NULL results.
     */
    static void fatalError(Throwable e) {
        e.printStackTrace();
    }

    static <T> T fromLibHandle(long handle, ObjectKind kind) {
        // Handle 0 means no object and costs no call into the runtime.
        if (handle == 0)
            return null;
        return Library.<T>requestLibObjects(kind, new long[] {handle})[0];
    }

    static <T> List<T> fromLibListHandle(long handle, ObjectKind kind, boolean lazy) {
        // The list handle names an ITERABLE; its elements are then read as the given kind.
        LibIterable iterable = fromLibHandle(handle, ObjectKind.ITERABLE);
        return iterable == null ? null : iterable.typed(kind, lazy);
    }

    /**
     * Requests the runtime's objects for the handles and reads them before the call's arena, which
     * holds their structs, closes.
     */
    @SuppressWarnings("unchecked")
    static <T> T[] requestLibObjects(ObjectKind kind, long[] handles) {
        ObjectDescriptor<?> descriptor = kind.descriptor();
        // An array of the kind's class, so the unchecked cast holds; entries not read stay null.
        T[] result = (T[]) Array.newInstance(kind.clazz(), handles.length);
        // Confined to this thread, as the serializer upcalls run on it and allocate in this arena;
        // it closes once the objects are read.
        try (Arena arena = Arena.ofConfined()) {
            new LibraryCall(arena) {
                @Override
                void call() throws Throwable {
                    MemorySegment structs = (MemorySegment) requestObjects.invokeExact(kind.ordinal(), handles.length,
                        arena.allocateFrom(LIB_HANDLE_LAYOUT, handles));
                    // NULL means the serializer failed and has reported why; the objects stay null.
                    if (structs.address() == 0)
                        return;
                    // The runtime's pointer has no size; two 16-byte structs make it 32 bytes.
                    structs = structs.reinterpret(descriptor.layout.byteSize() * handles.length);
                    for (int i = 0; i < handles.length; i++)
                        result[i] = (T) descriptor.deserialize(structs.asSlice(i * descriptor.layout.byteSize(), descriptor.layout));
                }
            }.makeCall();
        }
        return result;
    }

    /**
     * The runtime library's serializer: writes the JVM objects of the handles as structs of the
     * kind's layout into the arena of the call running on this thread. Exceptions must not escape
     * an upcall, so they are reported through fatalError and NULL is returned.
     */
    private static MemorySegment serialize(int kind, int count, MemorySegment handles) {
        try {
            // kind is an ObjectKind ordinal, so descriptors must keep ObjectKind's order; a wrong
            // kind throws here and NULL is returned.
            ObjectDescriptor<?> descriptor = descriptors.get(kind);
            // A count of 3 means 24 bytes of 8-byte handles.
            long[] jvmHandles = handles.reinterpret(count * JVM_HANDLE_LAYOUT.byteSize()).toArray(JVM_HANDLE_LAYOUT);
            // The structs must outlive this upcall, so they go in the arena of the call running on
            // this thread, which closes only after they are read.
            MemorySegment structs = LibraryCall.current().arena.allocate(descriptor.layout, count);
            for (int i = 0; i < count; i++)
                descriptor.serialize(structs.asSlice(i * descriptor.layout.byteSize(), descriptor.layout),
                    fromObjectHandle(jvmHandles[i]));
            return structs;
        } catch (Throwable e) {
            fatalError(e);
            return MemorySegment.NULL;
        }
    }

}

/*
 * Bridges a Lexer between Java and the runtime library through a struct holding an impl handle and
 * a lex function pointer. serialize stores a Java lexer plus an upcall stub that calls back into
 * it. deserialize turns a library-filled struct into a Java Lexer whose tokens come back as a list
 * handle.
 */
package pelbenix.tm;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

import pelbenix.tm.lexer.Lexer;

final class LexerObjectDescriptor extends ObjectDescriptor<Lexer> {

    public LexerObjectDescriptor() {
        super(MemoryLayout.structLayout(
            Library.JVM_HANDLE_LAYOUT.withName("impl"),
            Library.VMT_STUB_LAYOUT.withName("lex")
        ), Lexer.class);
    }

    private static volatile MemorySegment lexImpl;
    /**
     * Creates the upcall stub on first use and caches it in the volatile field, tied to
     * Library.callStubArena.
     */
    private static MemorySegment lexImpl() {
        MemorySegment stub = lexImpl;
        if (stub == null) {
            try {
                return lexImpl = Library.linker.upcallStub(MethodHandles.lookup()
                        .findStatic(LexerObjectDescriptor.class, "lexImpl",
                            MethodType.methodType(Library.JVM_HANDLE_CLASS, Library.JVM_HANDLE_CLASS, Library.STRING_CLASS, int.class)),
                        FunctionDescriptor.of(Library.JVM_HANDLE_LAYOUT, Library.JVM_HANDLE_LAYOUT, Library.STRING_LAYOUT, ValueLayout.JAVA_INT),
                        Library.callStubArena);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return stub;
    }

    /**
     * Native side calls this with the lexer's handle and a string segment of codeLength bytes; it
     * answers with a handle to the token list.
     */
    private static long lexImpl(long impl, MemorySegment codeSegment, int codeLength) {
        try {
            Lexer libraryLexer = Library.fromObjectHandle(impl);
            String code = Library.readString(codeSegment, codeLength);
            // List.copyOf gives an unmodifiable snapshot; a null token makes it throw, which lands
            // in the catch below.
            List<?> tokens = List.copyOf(libraryLexer.lex(code));
            return Library.toObjectHandle(tokens);
        } catch (Throwable e) {
            // Nothing may escape an upcall, so every failure is reported and a handle for null is
            // returned instead.
            Library.fatalError(e);
            return Library.toObjectHandle(null);
        }
    }

    @Override
    public void serialize(Lexer lexer) {
        set("impl", lexer);
        set("lex", lexImpl());
    }

    @Override
    public Lexer deserialize() {
        final long impl = getLibHandle("impl");
        final MethodHandle lex =
            getMethod("lex", FunctionDescriptor.of(Library.LIB_HANDLE_LAYOUT, Library.LIB_HANDLE_LAYOUT, Library.STRING_LAYOUT, ValueLayout.JAVA_INT));
        return code -> {
            long[] result = new long[1];
            try (Arena arena = Arena.ofConfined()) {
                new LibraryCall(arena) {
                    @Override
                    public void call() throws Throwable {
                        // The string lives in the confined arena and is freed once the try block
                        // ends, after the call has returned.
                        MemorySegment codeSegment = serializeString(code);
                        result[0] = (long) lex.invokeExact(impl, codeSegment,
                                Math.toIntExact(codeSegment.byteSize() - 1));
                    }
                }.makeCall();
            }
            // The result handle is read as a list of TOKEN objects.
            return Library.fromLibListHandle(result[0], ObjectKind.TOKEN, false);
        };
    }

}

/*
 * Bridges a Parser between Java and the runtime library through a struct holding an impl handle
 * and a parse function pointer. serialize stores a Java parser with an upcall stub that calls back
 * into it. deserialize wraps a library-filled struct as a Java Parser whose result comes back as a
 * PARSE_RESULT handle.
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

import pelbenix.tm.parser.ParseResult;
import pelbenix.tm.parser.Parser;

final class ParserObjectDescriptor extends ObjectDescriptor<Parser> {

    public ParserObjectDescriptor() {
        super(MemoryLayout.structLayout(
            Library.JVM_HANDLE_LAYOUT.withName("impl"),
            Library.VMT_STUB_LAYOUT.withName("parse")
        ), Parser.class);
    }

    /**
     * Caches the single upcall stub; null until parseImpl() first runs.
     */
    private static volatile MemorySegment parseImpl;

    /**
     * Target of the upcall stub: turns the parser handle and the codeLength-byte segment into a
     * ParseResult handle, sending any Throwable to Library.fatalError instead of letting it
     * escape.
     */
    private static long parseImpl(long impl, MemorySegment codeSegment, int codeLength) {
        try {
            Parser libraryParser = Library.fromObjectHandle(impl);
            String code = Library.readString(codeSegment, codeLength);
            ParseResult parseResult = libraryParser.parse(code);
            return Library.toObjectHandle(parseResult);
        } catch (Throwable e) {
            Library.fatalError(e);
            return Library.toObjectHandle(null);
        }
    }

    private static MemorySegment parseImpl() {
        MemorySegment stub = parseImpl;
        if (stub == null) {
            try {
                // The MethodType here must match parseImpl(long, MemorySegment, int) exactly, or
                // findStatic throws and it is rethrown unchecked.
                return parseImpl = Library.linker.upcallStub(MethodHandles.lookup()
                        .findStatic(ParserObjectDescriptor.class, "parseImpl",
                            MethodType.methodType(Library.JVM_HANDLE_CLASS, Library.JVM_HANDLE_CLASS, Library.STRING_CLASS, int.class)),
                        FunctionDescriptor.of(Library.JVM_HANDLE_LAYOUT, Library.JVM_HANDLE_LAYOUT, Library.STRING_LAYOUT, ValueLayout.JAVA_INT),
                        Library.callStubArena);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return stub;
    }

    @Override
    public void serialize(Parser parser) {
        set("impl", parser);
        set("parse", parseImpl());
    }

    @Override
    public Parser deserialize() {
        final long impl = getLibHandle("impl");
        final MethodHandle parse =
            getMethod("parse", FunctionDescriptor.of(Library.LIB_HANDLE_LAYOUT,
                    Library.LIB_HANDLE_LAYOUT, Library.STRING_LAYOUT, ValueLayout.JAVA_INT));
        return code -> {
            long[] result = new long[1];
            // The confined arena owns the encoded source text and frees it right after the native
            // call.
            try (Arena arena = Arena.ofConfined()) {
                new LibraryCall(arena) {
                    @Override
                    public void call() throws Throwable {
                        MemorySegment codeSegment = serializeString(code);
                        // The passed length is one less than the segment's byte size;
                        // Math.toIntExact throws if that exceeds int range.
                        result[0] = (long) parse.invokeExact(impl, codeSegment,
                                Math.toIntExact(codeSegment.byteSize() - 1));
                    }
                }.makeCall();
            }
            // The returned handle is converted as a PARSE_RESULT once the arena has closed.
            return Library.fromLibHandle(result[0], ObjectKind.PARSE_RESULT);
        };
    }

}

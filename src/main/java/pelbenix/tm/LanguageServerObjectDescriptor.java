/*
 * Bridges a LanguageServer between Java and the runtime library through a struct holding an impl
 * handle and a buildModel function pointer. serialize fills it with a Java server and an upcall
 * stub that routes native calls back to that server. deserialize wraps a library-filled struct as
 * a Java LanguageServer.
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

import pelbenix.tm.symbols.LanguageServer;
import pelbenix.tm.symbols.SemanticModel;

final class LanguageServerObjectDescriptor extends ObjectDescriptor<LanguageServer> {

    public LanguageServerObjectDescriptor() {
        super(MemoryLayout.structLayout(
            Library.JVM_HANDLE_LAYOUT.withName("impl"),
            Library.VMT_STUB_LAYOUT.withName("buildModel")
        ), LanguageServer.class);
    }

    private static volatile MemorySegment buildModelImpl;
    /**
     * Builds the upcall stub once in the shared callStubArena and keeps it in the volatile field,
     * so later calls reuse it.
     */
    private static MemorySegment buildModelImpl() {
        MemorySegment stub = buildModelImpl;
        if (stub == null) {
            try {
                return buildModelImpl = Library.linker.upcallStub(MethodHandles.lookup()
                    .findStatic(LanguageServerObjectDescriptor.class, "buildModelImpl",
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
     * Native calls arrive here: the server is resolved from its handle, codeLength bytes are read
     * as the source text, and the model is returned as a handle.
     */
    private static long buildModelImpl(long impl, MemorySegment codeSegment, int codeLength) {
        try {
            LanguageServer libraryServer = Library.fromObjectHandle(impl);
            String code = Library.readString(codeSegment, codeLength);
            SemanticModel model = libraryServer.buildModel(code);
            return Library.toObjectHandle(model);
        } catch (Throwable e) {
            Library.fatalError(e);
            return Library.toObjectHandle(null);
        }
    }

    @Override
    public void serialize(LanguageServer server) {
        set("impl", server);
        set("buildModel", buildModelImpl());
    }

    @Override
    public LanguageServer deserialize() {
        final long impl = getLibHandle("impl");
        final MethodHandle buildModel =
            getMethod("buildModel", FunctionDescriptor.of(Library.LIB_HANDLE_LAYOUT, Library.LIB_HANDLE_LAYOUT, Library.STRING_LAYOUT, ValueLayout.JAVA_INT));
        return code -> {
            // A one-element array carries the result out of the anonymous LibraryCall.
            long[] result = new long[1];
            try (Arena arena = Arena.ofConfined()) {
                new LibraryCall(arena) {
                    @Override
                    public void call() throws Throwable {
                        MemorySegment codeSegment = serializeString(code);
                        // invokeExact needs exactly (long, MemorySegment, int) returning long; the
                        // length leaves out the segment's last byte, so a 5-byte segment passes 4.
                        result[0] = (long) buildModel.invokeExact(impl, codeSegment,
                                Math.toIntExact(codeSegment.byteSize() - 1));
                    }
                }.makeCall();
            }
            return Library.fromLibHandle(result[0], ObjectKind.SEMANTIC_MODEL);
        };
    }
}

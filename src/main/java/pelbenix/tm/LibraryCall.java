package pelbenix.tm;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

/**
 * A call into the runtime library; what the JVM writes for the runtime during the call lives in
 * the call's arena, so it stays readable until the call ends.
 */
abstract class LibraryCall {

    /**
     * The call running on each thread; a nested call replaces it until the nested call ends.
     */
    private static final ThreadLocal<LibraryCall> current = new ThreadLocal<>();

    /**
     * Owned by whoever made the call; this class never closes it.
     */
    final Arena arena;

    LibraryCall(Arena arena) {
        this.arena = arena;
    }

    static LibraryCall current() {
        return current.get();
    }

    abstract void call() throws Throwable;

    /**
     * Runs call() as this thread's current call; any throwable is reported through fatalError.
     */
    final void makeCall() {
        // Restoring the outer call lets a nested call end without leaving its own arena current.
        LibraryCall outer = current.get();
        current.set(this);
        try {
            call();
        } catch (Throwable e) {
            // Swallowed after reporting, so the caller sees only what call() had done.
            Library.fatalError(e);
        } finally {
            current.set(outer);
        }
    }

    /**
     * Returns the NUL-terminated UTF-8 bytes of the string, allocated in this call's arena.
     */
    MemorySegment serializeString(String string) {
        return arena.allocateFrom(string);
    }

}

/*
 * Sends an error code to the runtime as its name alone.
 */
package pelbenix.tm;

import java.lang.foreign.MemoryLayout;

import pelbenix.tm.parser.ErrorCode;

/**
 * Describes an error code as a struct holding its name.
 */
final class ErrorCodeObjectDescriptor extends ObjectDescriptor<ErrorCode> {

    public ErrorCodeObjectDescriptor() {
        super(MemoryLayout.structLayout(
            Library.STRING_LAYOUT.withName("name")
        ), ErrorCode.class);
    }

    @Override
    public void serialize(ErrorCode errorCode) {
        set("name", errorCode.name());
    }

    @Override
    public ErrorCode deserialize() {
        String name = getString("name");
        // The result answers only name(), so the enum constant that was sent is not restored;
        // compare codes by name.
        return () -> name;
    }

}

package pelbenix.tm;

import java.lang.foreign.MemoryLayout;

/**
 * Describes a diagnostic argument as a struct holding the text of the wrapped object, so an
 * argument of any type, null included, crosses as a string.
 */
final class DiagnosticArgumentObjectDescriptor extends ObjectDescriptor<DiagnosticArgument> {

    public DiagnosticArgumentObjectDescriptor() {
        super(MemoryLayout.structLayout(
            Library.STRING_LAYOUT.withName("value")
        ), DiagnosticArgument.class);
    }

    /**
     * String.valueOf lets any argument cross, null included: 7 becomes "7" and null becomes
     * "null".
     */
    @Override
    public void serialize(DiagnosticArgument argument) {
        set("value", String.valueOf(argument.object));
    }

    @Override
    public DiagnosticArgument deserialize() {
        // The object read back is always a String.
        return new DiagnosticArgument(getString("value"));
    }

}

/*
 * Turns a Diagnostic into a struct of three JVM handles and back. Serializing wraps each argument
 * in a DiagnosticArgument so that any argument type can cross. Deserializing asks the runtime for
 * each field's object by its handle, where a handle of 0 gives null.
 */
package pelbenix.tm;

import java.lang.foreign.MemoryLayout;
import java.util.List;

import pelbenix.tm.parser.Diagnostic;
import pelbenix.tm.parser.ErrorCode;
import pelbenix.tm.parser.TextSpan;

/**
 * Describes a diagnostic as a struct holding the handles of its error code, its location and the
 * list of its arguments, each wrapped in a DiagnosticArgument.
 */
final class DiagnosticObjectDescriptor extends ObjectDescriptor<Diagnostic> {

    public DiagnosticObjectDescriptor() {
        super(MemoryLayout.structLayout(
            Library.JVM_HANDLE_LAYOUT.withName("errorCode"),
            Library.JVM_HANDLE_LAYOUT.withName("location"),
            Library.JVM_HANDLE_LAYOUT.withName("arguments")
        ), Diagnostic.class);
    }

    @Override
    public void serialize(Diagnostic diagnostic) {
        set("errorCode", diagnostic.errorCode());
        set("location", diagnostic.location());
        set("arguments", diagnostic.arguments().stream().map(DiagnosticArgument::new).toList());
    }

    @Override
    public Diagnostic deserialize() {
        ErrorCode errorCode = Library.fromLibHandle(getLibHandle("errorCode"), ObjectKind.ERROR_CODE);
        TextSpan location = Library.fromLibHandle(getLibHandle("location"), ObjectKind.TEXT_SPAN);
        List<DiagnosticArgument> arguments =
            Library.fromLibListHandle(getLibHandle("arguments"), ObjectKind.DIAGNOSTIC_ARGUMENT, false);
        // Arguments come back as text, since each crossed as String.valueOf of the object: 7
        // becomes "7" and null becomes "null".
        return new Diagnostic(errorCode, location, arguments.stream().map(argument -> argument.object).toList());
    }

}

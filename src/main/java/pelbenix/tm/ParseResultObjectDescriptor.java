package pelbenix.tm;

import java.lang.foreign.MemoryLayout;
import java.util.List;

import pelbenix.tm.parser.Diagnostic;
import pelbenix.tm.parser.ParseResult;
import pelbenix.tm.parser.SyntaxNode;

/**
 * Describes a parse result as a struct holding the handles of its root and its diagnostics.
 */
final class ParseResultObjectDescriptor extends ObjectDescriptor<ParseResult> {

    public ParseResultObjectDescriptor() {
        super(MemoryLayout.structLayout(
            Library.JVM_HANDLE_LAYOUT.withName("root"),
            Library.JVM_HANDLE_LAYOUT.withName("diagnostics")
        ), ParseResult.class);
    }

    /**
     * Both fields are JVM handles; a null root or list is written as 0.
     */
    @Override
    public void serialize(ParseResult result) {
        set("root", result.root());
        set("diagnostics", result.diagnostics());
    }

    @Override
    public ParseResult deserialize() {
        // The tree and the diagnostics are requested from the runtime library on first use.
        LazyLibProperty<SyntaxNode> root = new LazyLibProperty<>(getLibHandle("root"), ObjectKind.SYNTAX_NODE);
        // Handles are read here while the struct is current; the result keeps no pointer into it,
        // as the request's arena frees it.
        List<Diagnostic> diagnostics = Library.fromLibListHandle(getLibHandle("diagnostics"), ObjectKind.DIAGNOSTIC, true);
        return new ParseResult() {
            @Override
            public SyntaxNode root() {
                return root.get();
            }

            @Override
            public List<Diagnostic> diagnostics() {
                return diagnostics;
            }
        };
    }

}

package pelbenix.tm;

import java.lang.foreign.MemoryLayout;
import java.util.List;

import pelbenix.tm.lexer.Token;
import pelbenix.tm.parser.SyntaxNode;

/**
 * Describes a syntax node as a struct holding its kind and the handles of its token and children.
 */
final class SyntaxNodeObjectDescriptor extends ObjectDescriptor<SyntaxNode> {

    public SyntaxNodeObjectDescriptor() {
        super(MemoryLayout.structLayout(
            Library.STRING_LAYOUT.withName("kind"),
            Library.JVM_HANDLE_LAYOUT.withName("token"),
            Library.JVM_HANDLE_LAYOUT.withName("children")
        ), SyntaxNode.class);
    }

    /**
     * An inner node's null token is written as handle 0; the children cross as one collection
     * handle.
     */
    @Override
    public void serialize(SyntaxNode node) {
        set("kind", node.kind());
        set("token", node.token());
        set("children", node.children());
    }

    @Override
    public SyntaxNode deserialize() {
        // Copied now, while the request's arena still holds the text.
        String kind = getString("kind");
        // The token and the children are requested from the runtime library on first use.
        LazyLibProperty<Token> token = new LazyLibProperty<>(getLibHandle("token"), ObjectKind.TOKEN);
        // Both handles are read here; the node keeps no pointer into the struct.
        List<SyntaxNode> children = Library.fromLibListHandle(getLibHandle("children"), ObjectKind.SYNTAX_NODE, true);
        return new SyntaxNode() {
            @Override
            public String kind() {
                return kind;
            }

            @Override
            public Token token() {
                return token.get();
            }

            @Override
            public List<SyntaxNode> children() {
                // The same list on every call.
                return children;
            }
        };
    }

}

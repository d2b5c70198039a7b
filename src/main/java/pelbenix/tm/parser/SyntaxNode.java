package pelbenix.tm.parser;

import java.util.List;

import pelbenix.tm.lexer.Token;

/**
 * A node of a syntax tree.
 */
public interface SyntaxNode {

    String kind();

    /**
     * Returns the token of a leaf node, or null for an inner node.
     */
    Token token();

    /**
     * A node read from the runtime returns the same list on every call.
     */
    List<SyntaxNode> children();

}

/*
 * Verifies that a syntax tree calls its overridable parse step only on the first request for its
 * root, and returns that same node afterwards.
 */
package pelbenix.tm.emit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import pelbenix.tm.lexer.Token;
import pelbenix.tm.parser.SyntaxNode;

/**
 * A compilation unit parses lazily, once.
 */
class SyntaxTreeTest {

    record Node(String kind, Token token, List<SyntaxNode> children) implements SyntaxNode {
    }

    @Test
    void rootParsesOnFirstCallOnly() {
        // A one-element array lets the anonymous subclass increment a counter captured from the
        // enclosing method.
        int[] parses = new int[1];
        SyntaxNode node = new Node("unit", null, List.of());
        SyntaxTree tree = new SyntaxTree("unit", "") {
            @Override
            protected SyntaxNode parse() {
                parses[0]++;
                return node;
            }
        };
        // Zero here shows that construction alone does not parse.
        assertEquals(0, parses[0]);
        assertSame(node, tree.root());
        assertSame(node, tree.root());
        assertEquals(1, parses[0]);
    }

}

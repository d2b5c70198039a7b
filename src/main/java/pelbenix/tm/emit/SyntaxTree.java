package pelbenix.tm.emit;

import pelbenix.tm.parser.SyntaxNode;

/**
 * Represents a PelbeNix compilation unit.
 */
public abstract class SyntaxTree {
    private final String name;
    private final String sourceText;
    private SyntaxNode root;

    protected SyntaxTree(String name, String sourceText) {
        this.name = name;
        this.sourceText = sourceText;
    }

    /**
     * Returns the name of the compilation unit.
     */
    public String name() {
        return name;
    }

    /**
     * Returns the source text of the compilation unit.
     */
    public String sourceText() {
        return sourceText;
    }

    /**
     * Returns the root node of the compilation unit.
     */
    public SyntaxNode root() {
        // Reads the field once into a local so the null check and the return see the same value.
        var root = this.root;
        if (root == null) {
            // Parses lazily on first call and caches the result; unsynchronized, so concurrent
            // first calls may each parse.
            return this.root = parse();
        }
        return root;
    }

    /**
     * Parses the source text of the compilation unit.
     */
    protected abstract SyntaxNode parse();

    @Override
    public String toString() {
        return "SyntaxTree{" + name + "}";
    }
}

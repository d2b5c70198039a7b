package pelbenix.tm.parser;

import java.util.List;

/**
 * The syntax tree of a parse and the diagnostics it reported.
 */
public interface ParseResult {

    SyntaxNode root();

    /**
     * Read back from the runtime, each diagnostic argument is its String.valueOf text.
     */
    List<Diagnostic> diagnostics();

}

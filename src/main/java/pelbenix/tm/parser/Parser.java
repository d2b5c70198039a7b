package pelbenix.tm.parser;

/**
 * Parses PelbeNix source code into a syntax tree.
 */
public interface Parser {

    /**
     * Through Library.parser, an implementation that throws makes parse return null.
     */
    ParseResult parse(String code);

}

package pelbenix.tm.lexer;

import java.util.List;

/**
 * Splits PelbeNix source code into tokens.
 */
public interface Lexer {

    /**
     * Through Library.lexer, an implementation that throws makes lex return null.
     */
    List<Token> lex(String code);

}

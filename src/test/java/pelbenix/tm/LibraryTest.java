package pelbenix.tm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import pelbenix.tm.lexer.Lexer;
import pelbenix.tm.lexer.Token;

/**
 * Runs Java front-end implementations through the runtime library.
 */
class LibraryTest {

    /**
     * Splits the code into words and numbers.
     */
    static List<Token> words(String code) {
        List<Token> tokens = new ArrayList<>();
        Matcher matcher = Pattern.compile("(\\d+)|\\w+").matcher(code);
        while (matcher.find())
            tokens.add(new Token(matcher.group(1) != null ? "number" : "word", matcher.start(), matcher.end()));
        return tokens;
    }

    @Test
    void lexerGivesTheImplementationsTokens() {
        String code = "let x = 42";
        assertEquals(words(code), Library.lexer(LibraryTest::words).lex(code));
        assertEquals(List.of(), Library.lexer(LibraryTest::words).lex(""));
    }

    @Test
    void lexerThatThrowsGivesNull() {
        Lexer failing = code -> {
            throw new IllegalStateException("lexer failed");
        };
        assertNull(Library.lexer(failing).lex("x"));
    }

}

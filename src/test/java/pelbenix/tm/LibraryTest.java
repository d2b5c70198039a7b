/*
 * Checks that lexers, parsers and language servers handed to Library return the implementation's
 * results through the runtime, and that a throwing implementation or model yields null rather than
 * an exception. Each test registers its own implementation, then calls the returned object and
 * compares against the same Java logic run directly, such as words(), or against fixed values.
 */
package pelbenix.tm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import pelbenix.tm.lexer.Lexer;
import pelbenix.tm.lexer.Token;
import pelbenix.tm.parser.Diagnostic;
import pelbenix.tm.parser.ErrorCode;
import pelbenix.tm.parser.ParseResult;
import pelbenix.tm.parser.Parser;
import pelbenix.tm.parser.SyntaxNode;
import pelbenix.tm.parser.TextSpan;
import pelbenix.tm.symbols.SemanticModel;
import pelbenix.tm.symbols.SemanticSymbol;

/**
 * Runs Java front-end implementations through the runtime library.
 */
class LibraryTest {

    enum Code implements ErrorCode {
        UNEXPECTED_NUMBER
    }

    record Node(String kind, Token token, List<SyntaxNode> children) implements SyntaxNode {
    }

    record Result(SyntaxNode root, List<Diagnostic> diagnostics) implements ParseResult {
    }

    /**
     * Splits the code into words and numbers.
     */
    static List<Token> words(String code) {
        List<Token> tokens = new ArrayList<>();
        // Group 1 catches digits only when \d+ matches first at that position: "let x = 42" gives
        // let(0,3) and x(4,5) as words and 42(8,10) as a number, "=" is skipped, and "x42" is one
        // word.
        Matcher matcher = Pattern.compile("(\\d+)|\\w+").matcher(code);
        while (matcher.find())
            tokens.add(new Token(matcher.group(1) != null ? "number" : "word", matcher.start(), matcher.end()));
        return tokens;
    }

    @Test
    void lexerGivesTheImplementationsTokens() {
        String code = "let x = 42";
        assertEquals(words(code), Library.lexer(LibraryTest::words).lex(code));
        // Empty code must come back as an empty list, not null.
        assertEquals(List.of(), Library.lexer(LibraryTest::words).lex(""));
    }

    @Test
    void lexerThatThrowsGivesNull() {
        Lexer failing = code -> {
            throw new IllegalStateException("lexer failed");
        };
        // A failure inside the implementation is printed by fatalError, and the call returns null
        // instead of throwing.
        assertNull(Library.lexer(failing).lex("x"));
    }

    @Test
    void parserGivesTheImplementationsTreeAndDiagnostics() {
        Parser parser = code -> {
            List<SyntaxNode> leaves = words(code).stream().<SyntaxNode>map(t -> new Node(t.kind(), t, List.of())).toList();
            // Span (8,2) covers "42" in the code below; the null and 7 arguments test how
            // non-string arguments cross.
            return new Result(new Node("unit", null, leaves), List.of(new Diagnostic(Code.UNEXPECTED_NUMBER,
                new TextSpan(8, 2), Arrays.asList("42", null, 7))));
        };
        String code = "let x = 42";
        ParseResult result = Library.parser(parser).parse(code);

        assertEquals("unit", result.root().kind());
        assertNull(result.root().token());
        List<Token> tokens = words(code);
        List<SyntaxNode> children = result.root().children();
        assertEquals(tokens.size(), children.size());
        for (int i = 0; i < tokens.size(); i++) {
            assertEquals(tokens.get(i).kind(), children.get(i).kind());
            // Token is a record, so tokens read back from the runtime equal the originals by kind,
            // start and end.
            assertEquals(tokens.get(i), children.get(i).token());
            assertEquals(List.of(), children.get(i).children());
        }
        Diagnostic diagnostic = result.diagnostics().get(0);
        assertEquals(1, result.diagnostics().size());
        assertEquals("UNEXPECTED_NUMBER", diagnostic.errorCode().name());
        assertEquals(new TextSpan(8, 2), diagnostic.location());
        // Arguments return as their text, so null and 7 become "null" and "7".
        assertEquals(List.of("42", "null", "7"), diagnostic.arguments());
    }

    @Test
    void parserThatThrowsGivesNull() {
        Parser failing = code -> {
            throw new IllegalStateException("parser failed");
        };
        assertNull(Library.parser(failing).parse("x"));
    }

    @Test
    void languageServerGivesTheImplementationsSymbols() {
        List<SemanticSymbol> symbols = List.of(new SemanticSymbol("x", "variable"), new SemanticSymbol("main", "function"));
        // The server lambda returns a model lambda whose symbols() gives the fixed list, so the
        // runtime must serve both the model and its symbols.
        SemanticModel model = Library.languageServer(code -> () -> symbols).buildModel("let x = main");
        assertEquals(symbols, model.symbols());
    }

    @Test
    void modelThatThrowsWhileServedGivesNull() {
        // The runtime asks for the model's struct, and writing it calls symbols().
        SemanticModel failing = () -> {
            throw new IllegalStateException("model failed");
        };
        // The failure arises while the model is written for the runtime, not inside buildModel,
        // yet the result is still null.
        assertNull(Library.languageServer(code -> failing).buildModel("x"));
    }

}

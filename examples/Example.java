/*
 * Runs a toy front end through the runtime library: the lexer, parser and language server are
 * plain Java lambdas, and Library wraps each so that calls on LEXER, PARSER and SERVER go through
 * the runtime. PARSER calls the wrapped LEXER, so lexing crosses the runtime twice per parse. main
 * takes the first argument (or empty text) and prints its tokens, then the tree of a Unit, then
 * the Unit's diagnostics, then the symbols. Unit.parse() stores the diagnostics in a field as a
 * side effect, so that field stays null until parse() has run.
 */
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pelbenix.tm.Library;
import pelbenix.tm.emit.SyntaxTree;
import pelbenix.tm.lexer.Lexer;
import pelbenix.tm.lexer.Token;
import pelbenix.tm.parser.Diagnostic;
import pelbenix.tm.parser.ErrorCode;
import pelbenix.tm.parser.ParseResult;
import pelbenix.tm.parser.Parser;
import pelbenix.tm.parser.SyntaxNode;
import pelbenix.tm.parser.TextSpan;
import pelbenix.tm.symbols.LanguageServer;
import pelbenix.tm.symbols.SemanticSymbol;

/**
 * Runs a small Java front end through the PelbeNix runtime library on the text of the first
 * argument and prints its tokens, tree, diagnostics and symbols.
 */
class Example {

    enum Code implements ErrorCode {
        /**
         * Enum's own name() fulfils ErrorCode.name().
         */
        EMPTY_UNIT
    }

    record Node(String kind, Token token, List<SyntaxNode> children) implements SyntaxNode {
    }

    record Result(SyntaxNode root, List<Diagnostic> diagnostics) implements ParseResult {
    }

    /**
     * Splits the text at white space.
     */
    static final Lexer LEXER = Library.lexer(code -> {
        List<Token> tokens = new ArrayList<>();
        // Each maximal run of non-space characters is one token with an end past its last
        // character; "a  bc" gives (0,1) and (3,5).
        Matcher word = Pattern.compile("\\S+").matcher(code);
        while (word.find())
            tokens.add(new Token("word", word.start(), word.end()));
        return tokens;
    });

    /**
     * Makes one root with a child per token, and reports an empty text.
     */
    static final Parser PARSER = Library.parser(code -> {
        List<SyntaxNode> children = LEXER.lex(code).stream()
            .<SyntaxNode>map(token -> new Node(token.kind(), token, List.of())).toList();
        // Empty or all-space text gives no children, so the whole text is reported; "   " yields
        // TextSpan(0,3).
        List<Diagnostic> diagnostics = children.isEmpty()
            ? List.of(new Diagnostic(Code.EMPTY_UNIT, new TextSpan(0, code.length()), List.of("example")))
            : List.of();
        // The root gets a null token, which marks an inner node.
        return new Result(new Node("unit", null, children), diagnostics);
    });

    /**
     * Holds one symbol per distinct word.
     */
    static final LanguageServer SERVER = Library.languageServer(code -> {
        List<SemanticSymbol> symbols = new ArrayList<>();
        // The LinkedHashSet drops repeated words but keeps first-seen order: "a b a" gives symbols
        // a and b.
        for (String word : new LinkedHashSet<>(LEXER.lex(code).stream().map(t -> code.substring(t.start(), t.end())).toList()))
            symbols.add(new SemanticSymbol(word, "word"));
        return () -> symbols;
    });

    /**
     * The text as a compilation unit, parsed by the runtime's parser.
     */
    static final class Unit extends SyntaxTree {
        List<Diagnostic> diagnostics;

        Unit(String text) {
            super("example", text);
        }

        @Override
        protected SyntaxNode parse() {
            ParseResult result = PARSER.parse(sourceText());
            diagnostics = result.diagnostics();
            return result.root();
        }
    }

    static void print(SyntaxNode node, String indent) {
        System.out.println(indent + node.kind() + (node.token() == null ? "" : " " + node.token()));
        for (SyntaxNode child : node.children())
            print(child, indent + "  ");
    }

    public static void main(String[] args) {
        // With no argument the text is empty, which gives an EMPTY_UNIT diagnostic.
        String text = args.length > 0 ? args[0] : "";
        System.out.println("tokens: " + LEXER.lex(text));
        Unit unit = new Unit(text);
        System.out.println("tree:");
        print(unit.root(), "  ");
        System.out.println("diagnostics:");
        for (Diagnostic d : unit.diagnostics)
            System.out.println("  " + d.errorCode().name() + " at " + d.location() + " " + d.arguments());
        System.out.println("symbols: " + SERVER.buildModel(text).symbols());
    }

}

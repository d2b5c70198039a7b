package pelbenix.tm.lexer;

/**
 * A token of the given kind spanning the characters from start up to end.
 */
public record Token(String kind, int start, int end) {
}

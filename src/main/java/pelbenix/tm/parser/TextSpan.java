package pelbenix.tm.parser;

/**
 * A range of the source text, as its first character and its length.
 */
public record TextSpan(int start, int length) {
}

package pelbenix.tm.symbols;

/**
 * A named symbol of the given kind.
 */
public record SemanticSymbol(String name, String kind) {
}

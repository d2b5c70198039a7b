package pelbenix.tm.parser;

/**
 * Identifies the kind of a diagnostic; an enum implements it as it stands.
 */
public interface ErrorCode {

    /**
     * Only the name crosses to the runtime; read back, compare codes by name.
     */
    String name();

}

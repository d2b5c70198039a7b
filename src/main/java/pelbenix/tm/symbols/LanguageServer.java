package pelbenix.tm.symbols;

/**
 * Builds the semantic model of PelbeNix source code.
 */
public interface LanguageServer {

    /**
     * A model that throws while the runtime reads it makes buildModel return null.
     */
    SemanticModel buildModel(String code);

}

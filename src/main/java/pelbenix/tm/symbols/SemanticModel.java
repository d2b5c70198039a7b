package pelbenix.tm.symbols;

import java.util.List;

/**
 * The symbols declared in a piece of source code.
 */
public interface SemanticModel {

    /**
     * A model read from the runtime returns the same list on every call.
     */
    List<SemanticSymbol> symbols();

}

package pelbenix.tm;

import java.lang.foreign.MemoryLayout;
import java.util.List;

import pelbenix.tm.symbols.SemanticModel;
import pelbenix.tm.symbols.SemanticSymbol;

/**
 * Describes a semantic model as a struct holding the handle of its symbols.
 */
final class SemanticModelObjectDescriptor extends ObjectDescriptor<SemanticModel> {

    public SemanticModelObjectDescriptor() {
        super(MemoryLayout.structLayout(
            Library.JVM_HANDLE_LAYOUT.withName("symbols")
        ), SemanticModel.class);
    }

    /**
     * The symbol list crosses as one collection handle, 0 for null.
     */
    @Override
    public void serialize(SemanticModel model) {
        set("symbols", model.symbols());
    }

    @Override
    public SemanticModel deserialize() {
        // The symbols are requested from the runtime library on first use.
        List<SemanticSymbol> symbols = Library.fromLibListHandle(getLibHandle("symbols"), ObjectKind.SEMANTIC_SYMBOL, true);
        // Captured once, so every symbols() call returns the same list.
        return () -> symbols;
    }

}

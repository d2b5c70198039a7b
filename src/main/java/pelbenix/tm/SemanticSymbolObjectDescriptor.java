/*
 * Sends a semantic symbol as two string pointers and reads it back.
 */
package pelbenix.tm;

import java.lang.foreign.MemoryLayout;

import pelbenix.tm.symbols.SemanticSymbol;

/**
 * Describes a semantic symbol as a struct holding its name and kind.
 */
final class SemanticSymbolObjectDescriptor extends ObjectDescriptor<SemanticSymbol> {

    public SemanticSymbolObjectDescriptor() {
        super(MemoryLayout.structLayout(
            Library.STRING_LAYOUT.withName("name"),
            Library.STRING_LAYOUT.withName("kind")
        ), SemanticSymbol.class);
    }

    @Override
    public void serialize(SemanticSymbol symbol) {
        set("name", symbol.name());
        set("kind", symbol.kind());
    }

    @Override
    public SemanticSymbol deserialize() {
        // Both fields are read as NUL-terminated UTF-8 text at the stored addresses and become new
        // Java strings.
        return new SemanticSymbol(getString("name"), getString("kind"));
    }

}

/*
 * Sends a token as a kind string pointer plus two int offsets and reads it back.
 */
package pelbenix.tm;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.ValueLayout;

import pelbenix.tm.lexer.Token;

/**
 * Describes a token as a struct holding its kind, start and end.
 */
final class TokenObjectDescriptor extends ObjectDescriptor<Token> {

    public TokenObjectDescriptor() {
        super(MemoryLayout.structLayout(
            Library.STRING_LAYOUT.withName("kind"),
            ValueLayout.JAVA_INT.withName("start"),
            ValueLayout.JAVA_INT.withName("end")
        ), Token.class);
    }

    @Override
    public void serialize(Token token) {
        set("kind", token.kind());
        set("start", token.start());
        set("end", token.end());
    }

    @Override
    public Token deserialize() {
        return new Token(getString("kind"), getInt("start"), getInt("end"));
    }

}

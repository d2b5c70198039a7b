/*
 * Sends a text span as two int fields and reads it back.
 */
package pelbenix.tm;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.ValueLayout;

import pelbenix.tm.parser.TextSpan;

/**
 * Describes a text span as a struct holding its start and length.
 */
final class TextSpanObjectDescriptor extends ObjectDescriptor<TextSpan> {

    public TextSpanObjectDescriptor() {
        super(MemoryLayout.structLayout(
            ValueLayout.JAVA_INT.withName("start"),
            ValueLayout.JAVA_INT.withName("length")
        ), TextSpan.class);
    }

    @Override
    public void serialize(TextSpan span) {
        set("start", span.start());
        set("length", span.length());
    }

    @Override
    public TextSpan deserialize() {
        // The ints are read at the same offsets they were written to, so TextSpan(8, 2) returns
        // with start 8 and length 2.
        return new TextSpan(getInt("start"), getInt("length"));
    }

}

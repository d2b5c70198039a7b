/*
 * Names the kinds of objects shared with the runtime library; descriptor() fetches each kind's
 * ObjectDescriptor by ordinal and clazz() its Java type.
 */
package pelbenix.tm;

/**
 * Declaration order matters, since ordinal indexes Library.descriptors.
 */
enum ObjectKind {
    TOKEN,
    ITERABLE,
    LEXER,
    PARSER,
    PARSE_RESULT,
    SYNTAX_NODE,
    TEXT_SPAN,
    DIAGNOSTIC,
    ERROR_CODE,
    DIAGNOSTIC_ARGUMENT,
    LANGUAGE_SERVER,
    SEMANTIC_MODEL,
    SEMANTIC_SYMBOL;

    public ObjectDescriptor<?> descriptor() {
        return Library.descriptors.get(ordinal());
    }

    public Class<?> clazz() {
        return descriptor().type;
    }

}

package pelbenix.tm;

/**
 * Declaration order matters, since ordinal indexes Library.layouts.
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
        return Library.layouts.get(ordinal());
    }

    public Class<?> clazz() {
        return descriptor().type;
    }

}

package pelbenix.tm.parser;

import java.util.List;

/**
 * A problem found in the source text, with the arguments of its message.
 */
public record Diagnostic(ErrorCode errorCode, TextSpan location, List<Object> arguments) {
}

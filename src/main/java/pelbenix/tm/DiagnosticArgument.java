package pelbenix.tm;

/**
 * A wrapper for an argument of a diagnostic.
 */
final class DiagnosticArgument {

    /**
     * The wrapped argument.
     */
    final Object object;

    /**
     * The wrapped value is stored as given, so null is accepted.
     */
    DiagnosticArgument(Object object) {
        this.object = object;
    }

}

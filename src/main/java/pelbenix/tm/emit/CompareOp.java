/*
 * Lists comparison conditions: equality and inequality, then signed, unsigned and unordered
 * groups, each ordered greater-or-equal, greater, less-or-equal, less.
 */
package pelbenix.tm.emit;

public enum CompareOp {
    EQUAL,
    NOT_EQUAL,
    GREATER_THAN_OR_EQUAL,
    GREATER_THAN,
    LESS_THAN_OR_EQUAL,
    LESS_THAN,
    UNSIGNED_GREATER_THAN_OR_EQUAL,
    UNSIGNED_GREATER_THAN,
    UNSIGNED_LESS_THAN_OR_EQUAL,
    UNSIGNED_LESS_THAN,
    UNORDERED_GREATER_THAN_OR_EQUAL,
    UNORDERED_GREATER_THAN,
    UNORDERED_LESS_THAN_OR_EQUAL,
    UNORDERED_LESS_THAN
}

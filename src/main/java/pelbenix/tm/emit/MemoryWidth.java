package pelbenix.tm.emit;

/**
 * Size of a single load/store.
 * <p>
 * Access sizes in bytes: one, two, four and eight.
 */
public enum MemoryWidth {
    W1,
    W2,
    W4,
    W8
}

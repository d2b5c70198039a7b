package pelbenix.tm.emit;

/**
 * Size of a single load/store.
 */
public enum MemoryWidth {
    /**
     * Access sizes in bytes: one, two, four and eight.
     */
    W1,
    W2,
    W4,
    W8
}

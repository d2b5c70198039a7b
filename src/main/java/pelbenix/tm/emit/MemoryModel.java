package pelbenix.tm.emit;

/**
 * Memory ordering model.
 */
public enum MemoryModel {
    /**
     * Orderings a memory access may request, listed from weakest to strongest guarantee.
     */
    RELAXED,
    WEAK,
    SEQUENTIALLY_CONSISTENT,
}

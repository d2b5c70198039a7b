package pelbenix.tm.emit;

/**
 * Memory ordering model.
 * <p>
 * Orderings a memory access may request, listed from weakest to strongest guarantee.
 */
public enum MemoryModel {
    RELAXED,
    WEAK,
    SEQUENTIALLY_CONSISTENT,
}

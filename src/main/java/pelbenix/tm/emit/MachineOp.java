package pelbenix.tm.emit;

/**
 * Machine operations.
 * <p>
 * Constants are grouped as control, memory access and fences, arithmetic, bitwise, then
 * branching and conditional selection.
 */
public enum MachineOp {
    NOP,
    DEBUG_BREAKPOINT,
    FAIL_FAST,

    LOAD,
    EXCHANGE,
    COMPARE_AND_EXCHANGE,
    FENCE_LOAD_LOAD,
    FENCE_ACQUIRE,
    FENCE_STORE_STORE,
    FENCE_RELEASE,
    FENCE_SEQUENTIALLY_CONSISTENT,

    ABS,
    FMOV,
    ADD,
    MUL,
    MUL_LONG,
    MUL_HIGH,
    DIV,
    REM,

    AND,
    OR,
    XOR,
    SHIFT_LEFT,
    SHIFT_RIGHT,

    BRANCH,
    CSET,
    CMOV,
}

/*
 * Provides min and max helpers and builders for Int ranges and progressions.
 */
package ranges

/**
 * On a tie the first argument is returned; maxOf does the same.
 */
public fun minOf(a: Int, b: Int): Int {
    return if (a <= b) a else b
}

public fun minOf(a: Long, b: Long): Long {
    return if (a <= b) a else b
}

public fun maxOf(a: Int, b: Int): Int {
    return if (a >= b) a else b
}

public fun maxOf(a: Long, b: Long): Long {
    return if (a >= b) a else b
}

public infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}

public fun IntProgression.step(step: Int): IntProgression {
    checkStepIsPositive(step > 0, step)
    // Keeps the direction: on a descending progression, step(2) builds one with step -2.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}

public infix fun Int.until(to: Int): IntRange {
    // Int.MIN_VALUE - 1 would wrap to Int.MAX_VALUE, so that bound returns EMPTY. Otherwise 0
    // until 3 gives 0..2, and 5 until 5 gives the empty 5..4.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}

public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // With valid bounds, 15.coerceIn(0, 10) returns 10 and -3.coerceIn(0, 10) returns 0.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

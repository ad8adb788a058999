/*
 * Works out last once, at construction, from start, end and step. The iterator starts at first and
 * adds step until it has returned last. isEmpty compares first with that derived last according to
 * the step's sign, so 5..1 step 1 is empty because first 5 is greater than last 1.
 */
package ranges

/**
 * A progression of Int values from first to last by step. last is the real last element reached by
 * the step, so 1..10 step 3 ends at 10 and 1..9 step 3 ends at 7.
 */
public open class IntProgression internal constructor(start: Int, endInclusive: Int, step: Int) : Iterable<Int> {
    public val first: Int = start
    public val last: Int = lastElement(start, endInclusive, step)
    public val step: Int = step

    public open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    override fun iterator(): Iterator<Int> = object : Iterator<Int> {
        private var next = first
        private var hasNext = !isEmpty()

        override fun hasNext(): Boolean = hasNext

        override fun next(): Int {
            if (!hasNext) throw NoSuchElementException()
            val value = next
            // Stopping when the value equals last, instead of testing whether the next value
            // passes the end, keeps the sum from overflowing near Int.MAX_VALUE.
            if (value == last) hasNext = false else next += step
            return value
        }
    }

    companion object {
        public fun fromClosedRange(rangeStart: Int, rangeEnd: Int, step: Int): IntProgression =
            IntProgression(rangeStart, rangeEnd, step)

        private fun mod(a: Int, b: Int): Int {
            // Moves the remainder into the range 0 to b for a positive b, so mod(-7, 3) is -1 + 3
            // = 2.
            val m = a % b
            return if (m >= 0) m else m + b
        }

        private fun lastElement(start: Int, end: Int, step: Int): Int = when {
            // For 1..9 step 3: mod(9,3)=0 and mod(1,3)=1, so mod(-1,3)=2 and last is 9-2=7.
            step > 0 -> if (start >= end) end else end - mod(mod(end, step) - mod(start, step), step)
            else -> if (start <= end) end else end + mod(mod(start, -step) - mod(end, -step), -step)
        }
    }
}

internal fun checkStepIsPositive(isPositive: Boolean, step: Number) {
    if (!isPositive) throw IllegalArgumentException("Step must be positive, was: $step.")
}

/*
 * Checks the ranges package against Kotlin's range rules: until excludes its end, and downTo
 * counts down and is empty when start is below end. Step keeps the direction's sign and trims the
 * last element to one actually reached, e.g. 1..9 step 3 ends at 7. Empty ranges all equal EMPTY
 * and hash to -1.
 */
package ranges;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class RangesTest {
    private static List<Integer> elements(IntProgression progression) {
        List<Integer> out = new ArrayList<>();
        for (int i : progression) out.add(i);
        return out;
    }

    @Test
    public void untilDownToAndStepGiveTheRightElements() {
        assertEquals(Arrays.asList(0, 1, 2), elements(RangesKtKt.until(0, 3)));
        assertEquals(Arrays.asList(10, 9, 8, 7, 6, 5, 4, 3, 2, 1), elements(RangesKtKt.downTo(10, 1)));
        IntProgression stepped = RangesKtKt.step(RangesKtKt.downTo(10, 1), 3);
        assertEquals(Arrays.asList(10, 7, 4, 1), elements(stepped));
        assertEquals(-3, stepped.getStep());
        IntProgression up = RangesKtKt.step(new IntRange(1, 9), 3);
        assertEquals(7, up.getLast());
        assertEquals(Arrays.asList(1, 4, 7), elements(up));
        assertTrue(elements(RangesKtKt.downTo(1, 2)).isEmpty());
        // Integer.MIN_VALUE as end must yield the EMPTY instance itself, since end - 1 would wrap
        // to Integer.MAX_VALUE.
        assertSame(IntRange.Companion.getEMPTY(), RangesKtKt.until(5, Integer.MIN_VALUE));
    }

    @Test(expected = IllegalArgumentException.class)
    public void stepMustBePositive() {
        RangesKtKt.step(new IntRange(1, 9), 0);
    }

    @Test
    public void emptyRangesAreEqualAndHashAlike() {
        assertEquals(new IntRange(5, 1), IntRange.Companion.getEMPTY());
        assertEquals(-1, new IntRange(3, 2).hashCode());
        assertNotEquals(new IntRange(1, 3), new IntRange(1, 4));
        // The hash is 31 * first + last, here 34.
        assertEquals(31 * 1 + 3, new IntRange(1, 3).hashCode());
        assertEquals("1..3", new IntRange(1, 3).toString());
    }

    @Test
    public void coerceInAndMinMax() {
        assertEquals(5, RangesKtKt.coerceIn(9, 1, 5));
        assertEquals(1, RangesKtKt.coerceIn(-2, 1, 5));
        assertEquals(3, RangesKtKt.coerceIn(3, 1, 5));
        // A minimum above the maximum is rejected.
        assertThrows(IllegalArgumentException.class, () -> RangesKtKt.coerceIn(3, 5, 1));
        assertEquals(2, RangesKtKt.minOf(2, 7));
        assertEquals(7L, RangesKtKt.maxOf(2L, 7L));
    }
}

/*
 * Checks that TransformingSequence maps lazily: hasNext calls the function zero times and each
 * next calls it once, so two elements give exactly two calls.
 */
package sequences;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.collections.CollectionsKt;
import org.junit.Test;

public class TransformingSequenceTest {
    @Test
    public void mapsLazilyOncePerNext() {
        AtomicInteger calls = new AtomicInteger();
        TransformingSequence<Integer, String> mapped = new TransformingSequence<>(
                CollectionsKt.asSequence(Arrays.asList(1, 2)), i -> { calls.incrementAndGet(); return "#" + i; });
        Iterator<String> it = mapped.iterator();
        assertTrue(it.hasNext());
        // hasNext alone must not map the element.
        assertEquals(0, calls.get());
        assertEquals("#1", it.next());
        assertEquals("#2", it.next());
        assertFalse(it.hasNext());
        assertEquals(2, calls.get());
    }
}

/*
 * Checks that the main dispatcher posts blocks to the main looper: dispatched from another thread,
 * the block waits in Robolectric's paused looper until idle() runs it there.
 */
package dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerContextTest {
    @Test
    public void mainDispatcherRunsBlocksOnTheMainLooper() throws Exception {
        MainDispatcherBase main = MainDispatcherLoader.mainDispatcher;
        List<Looper> ranOn = new ArrayList<>();
        Thread other = new Thread(() -> main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ranOn.add(Looper.myLooper())));
        other.start();
        other.join();
        assertTrue(ranOn.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper(), ranOn.get(0));
        // Dispatch is reported as needed even from the test thread, which is the main looper's
        // thread under Robolectric.
        assertTrue(main.isDispatchNeeded(EmptyCoroutineContext.INSTANCE));
    }
}

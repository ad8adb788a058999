/*
 * Subscribing to the shared RxBus yields only later events of the requested type: the earlier
 * "before" and the Integer 42 are not delivered.
 */
package com.teldetro.sdk.rxpay;

import io.reactivex.subscribers.TestSubscriber;
import org.junit.Test;

public class RxBusTest {
    @Test
    public void deliversPostedEventsByTypeAndDropsEarlierOnes() {
        RxBus bus = RxBus.Companion.getInstance();
        bus.post("before");
        TestSubscriber<String> strings = bus.toObservable(String.class).test();
        bus.post(42);
        bus.post("after");
        strings.assertValues("after");
        strings.cancel();
    }
}

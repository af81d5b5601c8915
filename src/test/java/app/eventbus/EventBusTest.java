/*
 * Checks that EventBus delivers a post to a registered subscriber method whose parameter type
 * accepts the event, and stops delivering after unregister.
 */
package app.eventbus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventBusTest {

    public static class Listener {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onText(CharSequence text) {
            received.add(text);
        }
    }

    @Test
    public void postReachesSubscribersOfTheEventsTypeWhileRegistered() {
        EventBus bus = new EventBus();
        Listener listener = new Listener();
        bus.register(listener);

        bus.post("synced");
        // An Integer is no CharSequence, so onText never gets it.
        bus.post(42);
        bus.unregister(listener);
        bus.post("after");

        assertEquals(List.of("synced"), listener.received);
    }
}

package li.etc.skycommons.eventbus;

import org.greenrobot.eventbus.EventBus;

public final class EventBusHelper {
    private EventBusHelper() {
    }

    /**
     * Calls a() with the subscriber only when b(subscriber) returns false.
     */
    public static void registerSafely(Object subscriber) {
        if (EventBus.a().b(subscriber)) {
            return;
        }
        EventBus.a().a(subscriber);
    }
}

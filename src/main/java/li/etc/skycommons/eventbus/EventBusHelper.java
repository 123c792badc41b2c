package li.etc.skycommons.eventbus;

import org.greenrobot.eventbus.EventBus;

public final class EventBusHelper {
    private EventBusHelper() {
    }

    /**
     * Registers the subscriber only when it is not registered yet.
     */
    public static void registerSafely(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            return;
        }
        EventBus.getDefault().register(subscriber);
    }
}

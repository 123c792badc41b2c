/*
 * Answers every lookup with null, whatever class is passed, so adding this index to an EventBus
 * builder contributes no subscriber metadata.
 */
package live.shared.lib.event;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * Subscriber index of the shared module. The shared module has no subscribers in this source, so
 * the index knows no class and EventBus looks the methods up by reflection.
 */
public final class SharedEventBusIndex implements SubscriberInfoIndex {
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return null;
    }
}

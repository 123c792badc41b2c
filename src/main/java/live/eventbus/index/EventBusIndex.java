/*
 * A precomputed EventBus subscriber index that tells the bus which UniExView methods receive
 * events, without scanning by reflection: finishTrackEvent takes ExposureEvent on the main thread.
 * The static block fills the map once at class load. getSubscriberInfo returns that entry for
 * UniExView and null for any other class.
 */
package live.eventbus.index;

import java.util.HashMap;
import java.util.Map;

import li.etc.unicorn.event.ExposureEvent;
import li.etc.unicorn.widget.UniExView;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public final class EventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> subscriberInfos = new HashMap<>();

    static {
        // The true flag asks the bus to also check UniExView's superclasses for subscriber
        // methods.
        SubscriberInfo info = new SimpleSubscriberInfo(UniExView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("finishTrackEvent", ExposureEvent.class, ThreadMode.MAIN),
        });
        subscriberInfos.put(info.getSubscriberClass(), info);
    }

    @Override
    public final SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = subscriberInfos.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}

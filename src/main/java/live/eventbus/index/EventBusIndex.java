package live.eventbus.index;

import java.util.HashMap;
import java.util.Map;

import li.etc.unicorn.event.ExposureEvent;
import li.etc.unicorn.widget.UniExView;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.b.b;
import org.greenrobot.eventbus.b.c;
import org.greenrobot.eventbus.b.d;
import org.greenrobot.eventbus.b.e;

/**
 * Prebuilt subscriber index, so the event bus can look up subscriber methods without reflection.
 */
public final class EventBusIndex implements d {
    private static final Map<Class<?>, c> subscriberInfos = new HashMap<>();

    static {
        // UniExView receives ExposureEvent in finishTrackEvent on the main thread.
        c info = new b(UniExView.class, true, new e[] {
            new e("finishTrackEvent", ExposureEvent.class, ThreadMode.MAIN),
        });
        subscriberInfos.put(info.a(), info);
    }

    @Override
    public final c a(Class<?> subscriberClass) {
        // Classes not registered here return null.
        c info = subscriberInfos.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}

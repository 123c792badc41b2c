/*
 * Gives EventBus a ready-made subscriber index, so it can find handler methods from a table and
 * does not have to scan classes. A static block fills one shared map from subscriber class to
 * SimpleSubscriberInfo, and getSubscriberInfo only reads that map afterwards. Each entry names a
 * handler method, the event class that method takes, and the thread it is delivered on. Most
 * handlers use ThreadMode.MAIN.
 */
package live.kuaidian.tv.event;

import java.util.HashMap;
import java.util.Map;

import live.kuaidian.tv.ui.discuss.editor.DiscussEditorActivity;
import live.kuaidian.tv.ui.greenmode.page.GreenModePageFragment;
import live.kuaidian.tv.ui.home.HomeActivity;
import live.kuaidian.tv.ui.home.HomeTabFragment;
import live.kuaidian.tv.ui.profile.ProfileFragment;
import live.kuaidian.tv.ui.profile.SelfFragment;
import live.kuaidian.tv.ui.role.detail.discuss.RoleDetailDiscussPageFragment;
import live.kuaidian.tv.ui.role.detail.leaderboard.RoleDetailLeaderBoardFragment;
import live.kuaidian.tv.ui.search.SearchActivity;
import live.kuaidian.tv.ui.web.base.BaseWebViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public final class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class. It is filled once during class initialisation by the
     * static block and is not written anywhere else in this class.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfos = new HashMap<>();

    static {
        // The true argument is SimpleSubscriberInfo's shouldCheckSuperclass flag. Each method name
        // string must match a method on the subscriber that takes exactly the listed event class,
        // because the library looks it up by name and parameter type. Renaming either side without
        // changing this line breaks registration for that class.
        putSubscriberInfo(new SimpleSubscriberInfo(ProfileFragment.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("showCollectionEvent", ShowCollectionEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(SearchActivity.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("showCollectionEvent", ShowCollectionEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(RoleDetailDiscussPageFragment.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("refreshEvent", RefreshEvent.class, ThreadMode.MAIN)}));
        // HomeTabFragment registers five handlers, each for a different event class, so a posted
        // event reaches only the method whose parameter type matches. The string is the method
        // name, not one derived from the event class: showCollectionLeaderBoardEvent takes
        // LeaderBoardEvent.
        putSubscriberInfo(new SimpleSubscriberInfo(HomeTabFragment.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("showCollectionEvent", ShowCollectionEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("showCollectionLeaderBoardEvent", LeaderBoardEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("showProfileEvent", ShowProfileEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("showLandingEvent", ShowLandingEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("appLinkEvent", AppLinkEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(RoleDetailLeaderBoardFragment.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("refreshEvent", RefreshEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(HomeActivity.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("notifyCountUpdateEvent", NotifyCountUpdateEvent.class, ThreadMode.MAIN)}));
        // No ThreadMode is passed, so the two-argument SubscriberMethodInfo constructor falls back
        // to ThreadMode.POSTING. This handler runs on whatever thread posts the AppShareEvent,
        // unlike every other entry here.
        putSubscriberInfo(new SimpleSubscriberInfo(BaseWebViewPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("showShareActivityEvent", AppShareEvent.class)}));
        putSubscriberInfo(new SimpleSubscriberInfo(DiscussEditorActivity.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("showLargePhotoEvent", ShowLargePhotoEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(GreenModePageFragment.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("showCollectionEvent", ShowCollectionEvent.class, ThreadMode.MAIN)}));
        putSubscriberInfo(new SimpleSubscriberInfo(SelfFragment.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("showCollectionEvent", ShowCollectionEvent.class, ThreadMode.MAIN)}));
    }

    /**
     * HashMap.put replaces an earlier entry for the same class, so a class listed twice would keep
     * only its last registration. Each class appears once above.
     */
    private static void putSubscriberInfo(SubscriberInfo subscriberInfo) {
        subscriberInfos.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    /**
     * Returns the entry registered for exactly cls. It returns null for any class not listed in
     * the static block, and that includes subclasses of listed classes.
     */
    @Override
    public final SubscriberInfo getSubscriberInfo(Class<?> cls) {
        SubscriberInfo info = subscriberInfos.get(cls);
        return info != null ? info : null;
    }
}

/*
 * Binds the settings screen: a FrameLayout root, a Toolbar and a LinearLayout content area. It
 * also holds entries for about, account, domain change, debug, green mode, hybrid debug, push,
 * cache clearing and logout, plus the TextView showing the cache value. bind resolves twelve views
 * by id one after another and constructs the binding only after all are found, so every public
 * field of a built instance refers to a view. The private constructor just stores the references,
 * and getRoot returns the root they were searched under.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyButton;
import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;

public final class SettingsBinding implements ViewBinding {
    private final FrameLayout rootView;

    /**
     * Most entries are SkyButton views, but logoutView is an AppStyleButton and clearCacheView is
     * a FrameLayout. Each cast in bind must match the type the layout uses for that id.
     */
    public final SkyButton aboutView;

    public final SkyButton accountView;

    public final TextView cacheValueView;

    public final SkyButton changeDomainView;

    public final FrameLayout clearCacheView;

    public final LinearLayout contentLayout;

    public final SkyButton debugView;

    public final SkyButton greenModeView;

    public final SkyButton hybridDebugView;

    public final AppStyleButton logoutView;

    public final SkyButton pushView;

    public final Toolbar toolbar;

    private SettingsBinding(
            FrameLayout rootView,
            SkyButton aboutView,
            SkyButton accountView,
            TextView cacheValueView,
            SkyButton changeDomainView,
            FrameLayout clearCacheView,
            LinearLayout contentLayout,
            SkyButton debugView,
            SkyButton greenModeView,
            SkyButton hybridDebugView,
            AppStyleButton logoutView,
            SkyButton pushView,
            Toolbar toolbar
    ) {
        this.rootView = rootView;
        this.aboutView = aboutView;
        this.accountView = accountView;
        this.cacheValueView = cacheValueView;
        this.changeDomainView = changeDomainView;
        this.clearCacheView = clearCacheView;
        this.contentLayout = contentLayout;
        this.debugView = debugView;
        this.greenModeView = greenModeView;
        this.hybridDebugView = hybridDebugView;
        this.logoutView = logoutView;
        this.pushView = pushView;
        this.toolbar = toolbar;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static SettingsBinding bind(View rootView) {
        int id;
        // findViewById searches the root and all its descendants, so these ids can sit anywhere in
        // the tree, not only as direct children. The order of the checks decides which missing id
        // is reported.
        missingId: {
            id = R.id.about_view;
            SkyButton aboutView = (SkyButton) rootView.findViewById(id);
            if (aboutView == null) {
                break missingId;
            }

            id = R.id.account_view;
            SkyButton accountView = (SkyButton) rootView.findViewById(id);
            if (accountView == null) {
                break missingId;
            }

            id = R.id.cache_value_view;
            TextView cacheValueView = (TextView) rootView.findViewById(id);
            if (cacheValueView == null) {
                break missingId;
            }

            id = R.id.change_domain_view;
            SkyButton changeDomainView = (SkyButton) rootView.findViewById(id);
            if (changeDomainView == null) {
                break missingId;
            }

            // clearCacheView and cacheValueView are separate lookups under the root. bind does not
            // require the cache value text to sit inside the clear cache FrameLayout.
            id = R.id.clear_cache_view;
            FrameLayout clearCacheView = (FrameLayout) rootView.findViewById(id);
            if (clearCacheView == null) {
                break missingId;
            }

            id = R.id.content_layout;
            LinearLayout contentLayout = (LinearLayout) rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.debug_view;
            SkyButton debugView = (SkyButton) rootView.findViewById(id);
            if (debugView == null) {
                break missingId;
            }

            id = R.id.green_mode_view;
            SkyButton greenModeView = (SkyButton) rootView.findViewById(id);
            if (greenModeView == null) {
                break missingId;
            }

            id = R.id.hybrid_debug_view;
            SkyButton hybridDebugView = (SkyButton) rootView.findViewById(id);
            if (hybridDebugView == null) {
                break missingId;
            }

            id = R.id.logout_view;
            AppStyleButton logoutView = (AppStyleButton) rootView.findViewById(id);
            if (logoutView == null) {
                break missingId;
            }

            id = R.id.push_view;
            SkyButton pushView = (SkyButton) rootView.findViewById(id);
            if (pushView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // This line runs only when all twelve lookups returned non-null. The root cast still
            // throws ClassCastException if the top view is not a FrameLayout.
            return new SettingsBinding((FrameLayout) rootView, aboutView, accountView,
                    cacheValueView, changeDomainView, clearCacheView, contentLayout, debugView,
                    greenModeView, hybridDebugView, logoutView, pushView, toolbar);
        }
        // id holds the last id assigned before the break. For example, if the about, account and
        // cache value views are found but change_domain_view is not, the message names
        // change_domain_view and the remaining eight ids are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

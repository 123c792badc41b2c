/*
 * Inflates the app-update layout and turns its five child views into final fields, so callers
 * reach them without their own lookups. inflate is the only way to build an instance. It inflates
 * the layout and checks each view in a fixed order. It then either returns a complete binding or
 * throws, naming the first id it could not find. getRoot returns the inflated root for the caller
 * to place on screen.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.RingProgressBar;
import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;

public final class ActivityAppUpdateBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot. Its type must match the layout's root, or the
     * cast in inflate fails.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppStyleButton appUpdateButton;

    @NonNull
    public final TextView appUpdateMessageView;

    @NonNull
    public final TextView appUpdateTitle;

    @NonNull
    public final AppCompatImageView cancel;

    @NonNull
    public final RingProgressBar progressBar;

    private ActivityAppUpdateBinding(@NonNull CoordinatorLayout rootView, @NonNull AppStyleButton appUpdateButton,
            @NonNull TextView appUpdateMessageView, @NonNull TextView appUpdateTitle,
            @NonNull AppCompatImageView cancel, @NonNull RingProgressBar progressBar) {
        this.rootView = rootView;
        this.appUpdateButton = appUpdateButton;
        this.appUpdateMessageView = appUpdateMessageView;
        this.appUpdateTitle = appUpdateTitle;
        this.cancel = cancel;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root comes back detached. Its own layout
        // attributes are not resolved against any container, so the caller decides where it goes.
        View rootView = inflater.inflate(R.layout.activity_app_update, null, false);
        int id;
        // A failed lookup stores its id and breaks out of this labeled block, which skips the
        // return and lands on the throw. Because the checks run in this order, only the first
        // missing view is reported: with both cancel and progress_bar absent, the message names
        // cancel.
        missingId: {
            AppStyleButton appUpdateButton = rootView.findViewById(R.id.app_update_button);
            if (appUpdateButton == null) {
                id = R.id.app_update_button;
                break missingId;
            }

            TextView appUpdateMessageView = rootView.findViewById(R.id.app_update_message_view);
            if (appUpdateMessageView == null) {
                id = R.id.app_update_message_view;
                break missingId;
            }

            TextView appUpdateTitle = rootView.findViewById(R.id.app_update_title);
            if (appUpdateTitle == null) {
                id = R.id.app_update_title;
                break missingId;
            }

            AppCompatImageView cancel = rootView.findViewById(R.id.cancel);
            if (cancel == null) {
                id = R.id.cancel;
                break missingId;
            }

            RingProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
            if (progressBar == null) {
                id = R.id.progress_bar;
                break missingId;
            }

            // Throws ClassCastException if the layout's root is not a CoordinatorLayout.
            return new ActivityAppUpdateBinding((CoordinatorLayout) rootView, appUpdateButton, appUpdateMessageView,
                    appUpdateTitle, cancel, progressBar);
        }
        // getResourceName turns the numeric id into its package:type/name string, so the error is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Inflates the collection staff item layout and exposes its avatar, follow button, name and sign
 * views on a RelativeLayout root. inflate checks the four ids in a fixed order and stops at the
 * first one that is absent, throwing a NullPointerException with its resource name. A binding is
 * built only when all four fields are non-null.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.follow.FollowTextButton;

public final class CollectionStaffBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final SimpleDraweeView avatarView;

    @NonNull
    public final FollowTextButton followButton;

    @NonNull
    public final TextView nameView;

    @NonNull
    public final SkyStateButton signView;

    private CollectionStaffBinding(@NonNull RelativeLayout rootView,
            @NonNull SimpleDraweeView avatarView, @NonNull FollowTextButton followButton,
            @NonNull TextView nameView, @NonNull SkyStateButton signView) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.followButton = followButton;
        this.nameView = nameView;
        this.signView = signView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CollectionStaffBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        // attachToRoot is false, so parent only provides layout params.
        View rootView = inflater.inflate(R.layout.item_collection_staff, parent, false);
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // The order of checks decides which id is reported. If both follow_button and
            // sign_view are missing, the message names only follow_button.
            id = R.id.avatar_view;
            SimpleDraweeView avatarView = rootView.findViewById(id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.follow_button;
            FollowTextButton followButton = rootView.findViewById(id);
            if (followButton == null) {
                break missingId;
            }

            id = R.id.name_view;
            TextView nameView = rootView.findViewById(id);
            if (nameView == null) {
                break missingId;
            }

            id = R.id.sign_view;
            SkyStateButton signView = rootView.findViewById(id);
            if (signView == null) {
                break missingId;
            }

            // The root cast requires a RelativeLayout. Child types are fixed by the assignments
            // above, so a view that has a matching id but a different class throws
            // ClassCastException at its findViewById line, not here.
            return new CollectionStaffBinding((RelativeLayout) rootView, avatarView, followButton,
                    nameView, signView);
        }
        // Reached only through a break, with id holding the first absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Inflates the collection detail role item layout and holds typed references to its avatar, count,
 * description and name views. inflate looks up the four views in a fixed order and, if all are
 * present, builds the binding around the FrameLayout root. The first missing view ends the lookup
 * and raises a NullPointerException that names its resource id.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;

import live.kuaidian.tv.R;

public final class CollectionDetailRoleBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SimpleDraweeView avatarView;

    @NonNull
    public final SkyButton countView;

    @NonNull
    public final TextView descView;

    @NonNull
    public final TextView nameView;

    private CollectionDetailRoleBinding(@NonNull FrameLayout rootView,
            @NonNull SimpleDraweeView avatarView, @NonNull SkyButton countView,
            @NonNull TextView descView, @NonNull TextView nameView) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.countView = countView;
        this.descView = descView;
        this.nameView = nameView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CollectionDetailRoleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        // attachToRoot is false, so the caller adds the returned root to a parent.
        View rootView = inflater.inflate(R.layout.item_collection_detail_role, parent, false);
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // If avatar_view and count_view exist but desc_view does not, id is R.id.desc_view
            // when the break runs, and name_view is never looked up.
            id = R.id.avatar_view;
            SimpleDraweeView avatarView = rootView.findViewById(id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.count_view;
            SkyButton countView = rootView.findViewById(id);
            if (countView == null) {
                break missingId;
            }

            id = R.id.desc_view;
            TextView descView = rootView.findViewById(id);
            if (descView == null) {
                break missingId;
            }

            id = R.id.name_view;
            TextView nameView = rootView.findViewById(id);
            if (nameView == null) {
                break missingId;
            }

            // The binding is built only after all four lookups return non-null, which matches the
            // @NonNull fields. The root cast requires a FrameLayout.
            return new CollectionDetailRoleBinding((FrameLayout) rootView, avatarView, countView,
                    descView, nameView);
        }
        // Reached only through a break. getResourceName turns the numeric id into a readable name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Inflates the discuss detail header layout and collects its avatar, two label buttons, name,
 * scroll view, text and time views, plus the grid image area as a nested GridImageBinding. inflate
 * looks up each id in order. The grid container is found as a plain View and passed to
 * GridImageBinding.bind before the remaining lookups continue. The first missing id ends the
 * labeled block and is reported in a NullPointerException.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;

import live.kuaidian.tv.R;

public final class DiscussDetailHeaderBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final SimpleDraweeView avatarView;

    @NonNull
    public final SkyButton collectionLabelView;

    /**
     * Nested binding built from the grid_image_layout view, not a direct view reference.
     */
    @NonNull
    public final GridImageBinding gridImage;

    @NonNull
    public final TextView nameView;

    @NonNull
    public final SkyButton roleLabelView;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final AppCompatTextView textView;

    @NonNull
    public final TextView timeView;

    private DiscussDetailHeaderBinding(@NonNull RelativeLayout rootView,
            @NonNull SimpleDraweeView avatarView, @NonNull SkyButton collectionLabelView,
            @NonNull GridImageBinding gridImage, @NonNull TextView nameView,
            @NonNull SkyButton roleLabelView, @NonNull NestedScrollView scrollView,
            @NonNull AppCompatTextView textView, @NonNull TextView timeView) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.collectionLabelView = collectionLabelView;
        this.gridImage = gridImage;
        this.nameView = nameView;
        this.roleLabelView = roleLabelView;
        this.scrollView = scrollView;
        this.textView = textView;
        this.timeView = timeView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DiscussDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        // attachToRoot is false, so the caller attaches the returned RelativeLayout.
        View rootView = inflater.inflate(R.layout.item_discuss_detail_header, parent, false);
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.avatar_view;
            SimpleDraweeView avatarView = rootView.findViewById(id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.collection_label_view;
            SkyButton collectionLabelView = rootView.findViewById(id);
            if (collectionLabelView == null) {
                break missingId;
            }

            id = R.id.grid_image_layout;
            // Fetched as a plain View because GridImageBinding.bind applies its own typing.
            View gridImageLayout = rootView.findViewById(id);
            if (gridImageLayout == null) {
                break missingId;
            }
            // Runs before name_view is checked, so anything GridImageBinding.bind throws surfaces
            // ahead of any later missing id. inflate does not catch it.
            GridImageBinding gridImage = GridImageBinding.bind(gridImageLayout);

            id = R.id.name_view;
            TextView nameView = rootView.findViewById(id);
            if (nameView == null) {
                break missingId;
            }

            id = R.id.role_label_view;
            SkyButton roleLabelView = rootView.findViewById(id);
            if (roleLabelView == null) {
                break missingId;
            }

            // The scroll view is checked like the other children. If it is absent, id is
            // R.id.scroll_view and text_view and time_view are skipped.
            id = R.id.scroll_view;
            NestedScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.text_view;
            AppCompatTextView textView = rootView.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.time_view;
            TextView timeView = rootView.findViewById(id);
            if (timeView == null) {
                break missingId;
            }

            // Built only after all eight lookups pass. The root must be a RelativeLayout, or the
            // cast throws ClassCastException.
            return new DiscussDetailHeaderBinding((RelativeLayout) rootView, avatarView,
                    collectionLabelView, gridImage, nameView, roleLabelView, scrollView, textView,
                    timeView);
        }
        // Reached only through a break, so id names the first missing view, or grid_image_layout
        // if the grid container was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

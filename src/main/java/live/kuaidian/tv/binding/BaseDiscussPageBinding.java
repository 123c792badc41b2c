/*
 * Inflates the discuss-page item layout and wraps its nested comment block in a
 * CommentItemBinding. The static inflate method is the only way in: it inflates the layout without
 * attaching it to the parent, finds the discuss_layout container, then looks up eleven child views
 * inside that container and passes them to the CommentItemBinding constructor. If any view is
 * missing, the method throws a NullPointerException naming that resource id, so it never returns a
 * partly filled binding.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.ExpandableTextView;
import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.like.LikeAnimateView;
import live.kuaidian.tv.view.media.MultipleDraweeView;

public final class BaseDiscussPageBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CommentItemBinding content;

    private BaseDiscussPageBinding(@NonNull FrameLayout rootView, @NonNull CommentItemBinding content) {
        this.rootView = rootView;
        this.content = content;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseDiscussPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params, and the caller must add
        // the returned root to a view group itself.
        View root = inflater.inflate(R.layout.item_base_discuss_page, parent, false);
        // The eleven child lookups below search only the subtree of this container, not the rest
        // of the inflated root.
        View discussLayout = root.findViewById(R.id.discuss_layout);
        if (discussLayout == null) {
            // getResourceName turns the numeric id into its package:type/entry name, so the
            // message is readable.
            String missingId = root.getResources().getResourceName(R.id.discuss_layout);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Breaks out with the id of the first missing view inside the discuss layout.
        int id;
        missingId: {
            // id is reassigned before every lookup, so after a break it holds the id that failed.
            // For example, if expand_collapse is absent, the three earlier lookups pass, id equals
            // R.id.expand_collapse when the block exits, and the later views are never searched.
            id = R.id.avatar_view;
            SimpleDraweeView avatarView = discussLayout.findViewById(id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.comment_view;
            SkyStateButton commentView = discussLayout.findViewById(id);
            if (commentView == null) {
                break missingId;
            }

            id = R.id.create_time_view;
            TextView createTimeView = discussLayout.findViewById(id);
            if (createTimeView == null) {
                break missingId;
            }

            id = R.id.expand_collapse;
            TextView expandCollapse = discussLayout.findViewById(id);
            if (expandCollapse == null) {
                break missingId;
            }

            id = R.id.expandable_text;
            TextView expandableText = discussLayout.findViewById(id);
            if (expandableText == null) {
                break missingId;
            }

            id = R.id.expandable_view;
            ExpandableTextView expandableView = discussLayout.findViewById(id);
            if (expandableView == null) {
                break missingId;
            }

            id = R.id.like_count_view;
            SkyStateButton likeCountView = discussLayout.findViewById(id);
            if (likeCountView == null) {
                break missingId;
            }

            id = R.id.like_view;
            LikeAnimateView likeView = discussLayout.findViewById(id);
            if (likeView == null) {
                break missingId;
            }

            id = R.id.more;
            AppCompatImageView moreView = discussLayout.findViewById(id);
            if (moreView == null) {
                break missingId;
            }

            id = R.id.multi_image_view;
            MultipleDraweeView multiImageView = discussLayout.findViewById(id);
            if (multiImageView == null) {
                break missingId;
            }

            id = R.id.name_view;
            TextView nameView = discussLayout.findViewById(id);
            if (nameView == null) {
                break missingId;
            }

            // The cast assumes discuss_layout is a ConstraintLayout; any other view type throws
            // ClassCastException here.
            CommentItemBinding content = new CommentItemBinding((ConstraintLayout) discussLayout, avatarView,
                    commentView, createTimeView, expandCollapse, expandableText, expandableView, likeCountView,
                    likeView, moreView, multiImageView, nameView);

            // The cast requires the layout root to be a FrameLayout.
            return new BaseDiscussPageBinding((FrameLayout) root, content);
        }
        // Reached only through a break, so id names the first child view that was not found.
        String missingId = discussLayout.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

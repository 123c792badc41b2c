/*
 * Inflates the top comment item layout and holds typed references to its thirteen child views:
 * avatar, like controls, more button, image grid, name, text, time, and a reply container with
 * three reply text views. inflate searches the ids in sorted order and reassigns id before each
 * lookup. The first missing view breaks out of the labeled block, and the method throws a
 * NullPointerException naming that resource. The binding is constructed with the RelativeLayout
 * root only when all thirteen lookups succeed.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyButton;
import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardLinearLayout;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.like.LikeAnimateView;
import live.kuaidian.tv.view.media.MultipleDraweeView;

public final class CommentTopPageBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final SimpleDraweeView avatarView;

    @NonNull
    public final SkyStateButton likeCountView;

    /**
     * likeLayout is looked up from the root on its own, separately from likeView and
     * likeCountView, which are also resolved from the root.
     */
    @NonNull
    public final LinearLayout likeLayout;

    @NonNull
    public final LikeAnimateView likeView;

    @NonNull
    public final SkyButton moreView;

    @NonNull
    public final MultipleDraweeView multiImageView;

    @NonNull
    public final TextView nameView;

    /**
     * Container for the reply previews. The three reply text views are separate fields, and
     * inflate finds them from the root rather than from this container.
     */
    @NonNull
    public final CardLinearLayout replyContainerLayout;

    /**
     * replyCommentView1 to replyCommentView3 map to ids ending in _1, _2 and _3, and are checked
     * in that order.
     */
    @NonNull
    public final TextView replyCommentView1;

    @NonNull
    public final TextView replyCommentView2;

    @NonNull
    public final TextView replyCommentView3;

    /**
     * Typed as AppCompatTextView, unlike nameView and timeView, so the view with id text_view must
     * be that class or a subclass.
     */
    @NonNull
    public final AppCompatTextView textView;

    @NonNull
    public final TextView timeView;

    /**
     * Receives every view already resolved. Because it is private, only inflate in this class
     * calls it.
     */
    private CommentTopPageBinding(@NonNull RelativeLayout rootView,
            @NonNull SimpleDraweeView avatarView, @NonNull SkyStateButton likeCountView,
            @NonNull LinearLayout likeLayout, @NonNull LikeAnimateView likeView,
            @NonNull SkyButton moreView, @NonNull MultipleDraweeView multiImageView,
            @NonNull TextView nameView, @NonNull CardLinearLayout replyContainerLayout,
            @NonNull TextView replyCommentView1, @NonNull TextView replyCommentView2,
            @NonNull TextView replyCommentView3, @NonNull AppCompatTextView textView,
            @NonNull TextView timeView) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.likeCountView = likeCountView;
        this.likeLayout = likeLayout;
        this.likeView = likeView;
        this.moreView = moreView;
        this.multiImageView = multiImageView;
        this.nameView = nameView;
        this.replyContainerLayout = replyContainerLayout;
        this.replyCommentView1 = replyCommentView1;
        this.replyCommentView2 = replyCommentView2;
        this.replyCommentView3 = replyCommentView3;
        this.textView = textView;
        this.timeView = timeView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommentTopPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params.
        View rootView = inflater.inflate(R.layout.item_comment_top_page, parent, false);
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // For example, if only reply_comment_view_2 is missing, the first nine lookups pass,
            // id becomes R.id.reply_comment_view_2, the break runs, and the message names that id.
            // reply_comment_view_3, text_view and time_view are never searched.
            id = R.id.avatar_view;
            SimpleDraweeView avatarView = rootView.findViewById(id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.like_count_view;
            SkyStateButton likeCountView = rootView.findViewById(id);
            if (likeCountView == null) {
                break missingId;
            }

            id = R.id.like_layout;
            LinearLayout likeLayout = rootView.findViewById(id);
            if (likeLayout == null) {
                break missingId;
            }

            id = R.id.like_view;
            LikeAnimateView likeView = rootView.findViewById(id);
            if (likeView == null) {
                break missingId;
            }

            id = R.id.more_view;
            SkyButton moreView = rootView.findViewById(id);
            if (moreView == null) {
                break missingId;
            }

            id = R.id.multi_image_view;
            MultipleDraweeView multiImageView = rootView.findViewById(id);
            if (multiImageView == null) {
                break missingId;
            }

            id = R.id.name_view;
            TextView nameView = rootView.findViewById(id);
            if (nameView == null) {
                break missingId;
            }

            // The resource id reply_comment_container_layout differs from the field name
            // replyContainerLayout, so renaming one does not rename the other.
            id = R.id.reply_comment_container_layout;
            CardLinearLayout replyContainerLayout = rootView.findViewById(id);
            if (replyContainerLayout == null) {
                break missingId;
            }

            id = R.id.reply_comment_view_1;
            TextView replyCommentView1 = rootView.findViewById(id);
            if (replyCommentView1 == null) {
                break missingId;
            }

            id = R.id.reply_comment_view_2;
            TextView replyCommentView2 = rootView.findViewById(id);
            if (replyCommentView2 == null) {
                break missingId;
            }

            id = R.id.reply_comment_view_3;
            TextView replyCommentView3 = rootView.findViewById(id);
            if (replyCommentView3 == null) {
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

            // The root cast requires a RelativeLayout. The argument order must match the
            // constructor's parameter list, because several parameters share the TextView type and
            // a swap would still compile.
            return new CommentTopPageBinding((RelativeLayout) rootView, avatarView, likeCountView,
                    likeLayout, likeView, moreView, multiImageView, nameView, replyContainerLayout,
                    replyCommentView1, replyCommentView2, replyCommentView3, textView, timeView);
        }
        // Reached only through a break, with id holding the first absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Inflates the comment input image item, a CardFrameLayout that holds an image and a delete
 * control, and exposes both children. inflate looks up delete first, then image_view. The first
 * missing view ends the labeled block and throws a NullPointerException naming that id; otherwise
 * the binding is built from the cast root and both views.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.cardlayout.CardFrameLayout;

import live.kuaidian.tv.R;

public final class CommentInputImageBinding implements ViewBinding {
    @NonNull
    private final CardFrameLayout rootView;

    @NonNull
    public final AppCompatImageView deleteView;

    @NonNull
    public final SimpleDraweeView imageView;

    private CommentInputImageBinding(@NonNull CardFrameLayout rootView,
            @NonNull AppCompatImageView deleteView, @NonNull SimpleDraweeView imageView) {
        this.rootView = rootView;
        this.deleteView = deleteView;
        this.imageView = imageView;
    }

    @Override
    @NonNull
    public CardFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommentInputImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        // attachToRoot is false, so the caller must attach the returned CardFrameLayout.
        View rootView = inflater.inflate(R.layout.item_comment_input_image, parent, false);
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // The deleteView field maps to the resource id R.id.delete. If delete is absent,
            // image_view is never searched, and the message names delete.
            id = R.id.delete;
            AppCompatImageView deleteView = rootView.findViewById(id);
            if (deleteView == null) {
                break missingId;
            }

            id = R.id.image_view;
            SimpleDraweeView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            // The root cast requires a CardFrameLayout, and both child lookups have already
            // passed.
            return new CommentInputImageBinding((CardFrameLayout) rootView, deleteView, imageView);
        }
        // Reached only through a break, so id is whichever of the two views was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

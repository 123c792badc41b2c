/*
 * Binds an empty-state view that has already been inflated. bind takes the root, finds its close,
 * done, image, title and guideline children by id, and wraps them with the root in an immutable
 * holder. Nothing is inflated or attached here, so the caller owns the view and decides where it
 * lives. A missing child fails at once, with that id's resource name in the message.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;

public final class EmptyViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView close;

    @NonNull
    public final AppStyleButton done;

    @NonNull
    public final ImageView emptyImageView;

    @NonNull
    public final TextView emptyTitleView;

    @NonNull
    public final Guideline guideline;

    // The root layout itself, exposed by its own id.
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Both rootView and rootLayout arrive as the same object from bind.
     */
    private EmptyViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView close,
            @NonNull AppStyleButton done, @NonNull ImageView emptyImageView, @NonNull TextView emptyTitleView,
            @NonNull Guideline guideline, @NonNull ConstraintLayout rootLayout) {
        this.rootView = rootView;
        this.close = close;
        this.done = done;
        this.emptyImageView = emptyImageView;
        this.emptyTitleView = emptyTitleView;
        this.guideline = guideline;
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyViewBinding bind(@NonNull View rootView) {
        int id;
        // On a failed lookup, break skips the return and reaches the throw. The order of the
        // checks decides which id is named when several are missing: close is checked first,
        // guideline last.
        missingId: {
            ImageView close = rootView.findViewById(R.id.close);
            if (close == null) {
                id = R.id.close;
                break missingId;
            }

            AppStyleButton done = rootView.findViewById(R.id.done);
            if (done == null) {
                id = R.id.done;
                break missingId;
            }

            ImageView emptyImageView = rootView.findViewById(R.id.empty_image_view);
            if (emptyImageView == null) {
                id = R.id.empty_image_view;
                break missingId;
            }

            TextView emptyTitleView = rootView.findViewById(R.id.empty_title_view);
            if (emptyTitleView == null) {
                id = R.id.empty_title_view;
                break missingId;
            }

            Guideline guideline = rootView.findViewById(R.id.guideline);
            if (guideline == null) {
                id = R.id.guideline;
                break missingId;
            }

            // This is the same object as rootView, so both fields point to one ConstraintLayout.
            // The cast throws ClassCastException if the view passed in is of another type.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            return new EmptyViewBinding((ConstraintLayout) rootView, close, done, emptyImageView, emptyTitleView,
                    guideline, rootLayout);
        }
        // Builds the error text from the resource name of the first id not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Wraps the comment section layout, a lone TextView root, as a ViewBinding. inflate inflates
 * without attaching and delegates to bind, which CommentEmptyBinding also calls on a section_view
 * that is already inflated.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class CommentSectionBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private CommentSectionBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static CommentSectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        return bind(inflater.inflate(R.layout.item_comment_section, parent, false));
    }

    @NonNull
    public static CommentSectionBinding bind(@NonNull View rootView) {
        // @NonNull is not checked at run time, so a null argument fails here with the message
        // rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Callers must pass a TextView, or the cast throws ClassCastException.
        return new CommentSectionBinding((TextView) rootView);
    }
}

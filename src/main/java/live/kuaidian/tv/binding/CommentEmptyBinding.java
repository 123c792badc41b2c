/*
 * Inflates the empty-comment item layout and binds its section_view child through
 * CommentSectionBinding.bind, so the section header is reached as a nested binding. If
 * section_view is missing, inflate throws a NullPointerException naming that id.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class CommentEmptyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CommentSectionBinding section;

    private CommentEmptyBinding(@NonNull LinearLayout rootView,
            @NonNull CommentSectionBinding section) {
        this.rootView = rootView;
        this.section = section;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommentEmptyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.item_comment_empty, parent, false);
        // Looked up as a plain View because CommentSectionBinding.bind casts it to a TextView
        // itself.
        View sectionView = rootView.findViewById(R.id.section_view);
        if (sectionView == null) {
            String missingId = rootView.getResources().getResourceName(R.id.section_view);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The view passed here is non-null, so the null check in bind does not fire. bind still
        // throws ClassCastException if section_view is not a TextView.
        CommentSectionBinding section = CommentSectionBinding.bind(sectionView);

        // The root of the inflated layout must be a LinearLayout.
        return new CommentEmptyBinding((LinearLayout) rootView, section);
    }
}

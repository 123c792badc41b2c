/*
 * Wraps the collection detail discuss-section layout, whose root is a single TextView, in a
 * ViewBinding. inflate inflates the layout without attaching it and hands the view to bind, which
 * rejects null and casts the root.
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

public final class CollectionDetailDiscussSectionBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private CollectionDetailDiscussSectionBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static CollectionDetailDiscussSectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        return bind(inflater.inflate(R.layout.item_collection_detail_discuss_section, parent, false));
    }

    @NonNull
    public static CollectionDetailDiscussSectionBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at run time, so this explicit check makes a null view fail here
        // with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The layout root must be a TextView, or the cast throws ClassCastException.
        return new CollectionDetailDiscussSectionBinding((TextView) rootView);
    }
}

/*
 * Inflates the collection staff section layout, whose root is a single TextView, and wraps it as a
 * ViewBinding with no child fields.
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

public final class CollectionStaffSectionBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private CollectionStaffSectionBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static CollectionStaffSectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.item_collection_staff_section, parent, false);
        // Throws with the message rootView rather than passing null on to the constructor.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The layout root must be a TextView, or this cast throws ClassCastException.
        return new CollectionStaffSectionBinding((TextView) rootView);
    }
}

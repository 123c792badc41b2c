/*
 * Binds the picker layout's three required views after inflating that layout straight into the
 * given parent, so the parent itself is the binding root. inflate looks up each view in turn and
 * throws, naming the first missing view, instead of returning a partial binding.
 */
package li.etc.mediapicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import li.etc.mediapicker.PickerResources;
import li.etc.skywidget.corners.CornerFrameLayout;

public final class PickerLayoutBinding implements ViewBinding {
    @NonNull
    public final CornerFrameLayout cornerLayout;
    @NonNull
    private final View rootView;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View emptyView;

    private PickerLayoutBinding(@NonNull View rootView, @NonNull CornerFrameLayout cornerLayout, @NonNull RecyclerView recyclerView, @NonNull View emptyView) {
        this.rootView = rootView;
        this.cornerLayout = cornerLayout;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PickerLayoutBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With a non-null parent this overload attaches the inflated layout to it, which is why
        // the lookups search parent and why parent is stored as the root.
        inflater.inflate(PickerResources.LayoutIds.pickerLayout, parent);
        // id always holds the lookup that ran last, so a failure names exactly that view: if the
        // recycler view is absent, id is its id and the message uses its resource name.
        int id;
        id = PickerResources.ViewIds.cornerLayout;
        CornerFrameLayout cornerLayout = parent.findViewById(id);
        if (cornerLayout != null) {
            id = PickerResources.ViewIds.recyclerView;
            RecyclerView recyclerView = parent.findViewById(id);
            if (recyclerView != null) {
                id = PickerResources.ViewIds.emptyView;
                View emptyView = parent.findViewById(id);
                if (emptyView != null) {
                    return new PickerLayoutBinding(parent, cornerLayout, recyclerView, emptyView);
                }
            }
        }
        String missingId = parent.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

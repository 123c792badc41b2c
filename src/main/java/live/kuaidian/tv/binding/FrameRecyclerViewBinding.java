package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

/**
 * Wraps a FrameLayout that holds a RecyclerView. Instances come from bind or from the
 * package-private constructor.
 */
public final class FrameRecyclerViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Package-private, so callers in this package must pass a matching root and list themselves.
     */
    FrameRecyclerViewBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameRecyclerViewBinding bind(@NonNull View rootView) {
        int id = R.id.recycler_view;
        RecyclerView recyclerView = rootView.findViewById(id);
        if (recyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a FrameLayout, or the cast throws ClassCastException.
        return new FrameRecyclerViewBinding((FrameLayout) rootView, recyclerView);
    }
}

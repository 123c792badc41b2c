package live.kuaidian.tv.binding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Wraps a FrameLayout that holds a RecyclerView. There is no inflate or bind here, so instances
 * come only from the package-private constructor.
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
}

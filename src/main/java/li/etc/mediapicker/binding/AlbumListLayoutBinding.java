/*
 * inflate attaches the mp_album_panel layout straight to parent and then finds its views inside
 * parent, so parent itself becomes the binding root. The mask and content panel are searched for
 * anywhere under parent, but the list only inside the content panel. The first view that is
 * missing stops the lookup with a NullPointerException naming its id.
 */
package li.etc.mediapicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import li.etc.mediapicker.R;

/**
 * Binding for the album drop-down, merged into the AlbumListLayout that inflates it: a dimming mask
 * and, over it, the content panel holding the album list.
 */
public final class AlbumListLayoutBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final FrameLayout contentLayout;
    @NonNull
    public final View mpMaskView;
    @NonNull
    public final RecyclerView recyclerView;

    private AlbumListLayoutBinding(@NonNull View rootView, @NonNull FrameLayout contentLayout, @NonNull View mpMaskView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.mpMaskView = mpMaskView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static AlbumListLayoutBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With a parent and no attach flag, the inflated views are added to parent, and parent is
        // what the binding treats as root.
        inflater.inflate(R.layout.mp_album_panel, parent);
        // id is set before each lookup, so after a miss it holds the id of the view that failed.
        int id = R.id.mp_content_layout;
        FrameLayout contentLayout = parent.findViewById(id);
        if (contentLayout != null) {
            id = R.id.mp_mask_view;
            View mpMaskView = parent.findViewById(id);
            if (mpMaskView != null) {
                id = R.id.mp_recycler_view;
                // Searched only inside contentLayout, so a list found elsewhere in parent does not
                // count.
                RecyclerView recyclerView = contentLayout.findViewById(id);
                if (recyclerView != null) {
                    return new AlbumListLayoutBinding(parent, contentLayout, mpMaskView, recyclerView);
                }
            }
        }
        // Reached for the first view not found; getResourceName turns its id into a readable name
        // for the message.
        String missingId = parent.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

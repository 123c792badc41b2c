/*
 * Inflates the collection detail tag layout, whose whole root is one SkyStateButton, and wraps it
 * as a ViewBinding with no child view fields.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class CollectionDetailTagBinding implements ViewBinding {
    @NonNull
    private final SkyStateButton rootView;

    private CollectionDetailTagBinding(@NonNull SkyStateButton rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public SkyStateButton getRoot() {
        return rootView;
    }

    @NonNull
    public static CollectionDetailTagBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.item_collection_detail_tag, parent, false);
        // Guards against a null inflate result by throwing with the message rootView, instead of
        // passing null to the constructor.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the layout root is not a SkyStateButton.
        return new CollectionDetailTagBinding((SkyStateButton) rootView);
    }
}

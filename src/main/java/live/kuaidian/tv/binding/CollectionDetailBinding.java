/*
 * Inflates the collection detail layout and exposes its FrameLayout root plus two FrameLayout
 * containers: one for the collection detail fragment and one for the story play fragment. Unlike
 * bind, inflate builds the hierarchy itself. It then looks up both containers in order and throws
 * if either is absent.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class CollectionDetailBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final FrameLayout collectionDetailFragmentContainer;

    public final FrameLayout storyPlayFragmentContainer;

    private CollectionDetailBinding(
            FrameLayout rootView,
            FrameLayout collectionDetailFragmentContainer,
            FrameLayout storyPlayFragmentContainer
    ) {
        this.rootView = rootView;
        this.collectionDetailFragmentContainer = collectionDetailFragmentContainer;
        this.storyPlayFragmentContainer = storyPlayFragmentContainer;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static CollectionDetailBinding inflate(LayoutInflater inflater) {
        // Passing no parent and false leaves the new tree unattached. The root's layout_
        // attributes also do not become layout params, so the caller must add getRoot() to a
        // parent or window itself.
        View rootView = inflater.inflate(R.layout.activity_collection_detail, null, false);
        int id;
        missingId: {
            id = R.id.collection_detail_fragment_container;
            FrameLayout collectionDetailFragmentContainer = (FrameLayout) rootView.findViewById(id);
            if (collectionDetailFragmentContainer == null) {
                break missingId;
            }

            id = R.id.story_play_fragment_container;
            FrameLayout storyPlayFragmentContainer = (FrameLayout) rootView.findViewById(id);
            if (storyPlayFragmentContainer == null) {
                break missingId;
            }

            return new CollectionDetailBinding((FrameLayout) rootView,
                    collectionDetailFragmentContainer, storyPlayFragmentContainer);
        }
        // This is reached only through a break. If the first container is found but the story play
        // container is not, id is R.id.story_play_fragment_container and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

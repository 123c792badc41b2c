/*
 * Inflates the green-collection-detail activity layout with no parent and wraps its FrameLayout
 * root together with two required FrameLayout containers in an immutable holder. The private
 * constructor leaves inflate as the only way to build one. inflate looks each container up under
 * the root in a fixed order and stops at the first one that is missing.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class ActivityGreenCollectionDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout collectionDetailContainer;

  @NonNull
  public final FrameLayout storyPlayContainer;

  private ActivityGreenCollectionDetailBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout collectionDetailContainer, @NonNull FrameLayout storyPlayContainer) {
    this.rootView = rootView;
    this.collectionDetailContainer = collectionDetailContainer;
    this.storyPlayContainer = storyPlayContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGreenCollectionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the root gets no layout params and stays
    // detached, so the caller has to place it, for example as the activity content.
    View root = inflater.inflate(R.layout.activity_green_collection_detail, null, false);
    int id;
    // id is set before each lookup, so a break leaves it naming the view that failed; if
    // story_play_fragment_container is absent, the message names that resource.
    missingId: {
      id = R.id.collection_detail_fragment_container;
      FrameLayout collectionDetailContainer = root.findViewById(R.id.collection_detail_fragment_container);
      if (collectionDetailContainer == null) {
        break missingId;
      }

      id = R.id.story_play_fragment_container;
      FrameLayout storyPlayContainer = root.findViewById(R.id.story_play_fragment_container);
      if (storyPlayContainer == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ActivityGreenCollectionDetailBinding((FrameLayout) root, collectionDetailContainer,
          storyPlayContainer);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

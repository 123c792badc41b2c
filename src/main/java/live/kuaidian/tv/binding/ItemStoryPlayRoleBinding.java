/*
 * Inflates the story-play role item against an optional parent without attaching it, and binds its
 * required avatar and name views under a FrameLayout root. A missing view aborts with a
 * NullPointerException naming its resource.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class ItemStoryPlayRoleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView avatar;

  @NonNull
  public final SkyStateButton name;

  private ItemStoryPlayRoleBinding(@NonNull FrameLayout rootView, @NonNull SimpleDraweeView avatar,
      @NonNull SkyStateButton name) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.name = name;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStoryPlayRoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // The parent supplies layout params only; attachToRoot false leaves the item detached for the
    // caller to add.
    View root = inflater.inflate(R.layout.item_story_play_role, parent, false);
    int id;
    // avatar_view is checked before name_view, and id records whichever is being looked up, so the
    // message names the first one that is absent.
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatar = root.findViewById(R.id.avatar_view);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.name_view;
      SkyStateButton name = root.findViewById(R.id.name_view);
      if (name == null) {
        break missingId;
      }

      // The item root must be a FrameLayout for this cast.
      return new ItemStoryPlayRoleBinding((FrameLayout) root, avatar, name);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

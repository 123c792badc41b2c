/*
 * Binds a user info screen under a FrameLayout root. bind finds six required views by id one after
 * another, and the first null ends the labeled block, so the thrown NullPointerException names
 * that view. Once all are found, the private constructor stores them as final fields, so a
 * returned instance always has every view set.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import live.kuaidian.tv.R;

public final class UserInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * Held as ImageView, while DetailRelateBinding reads an id of the same name as a SkyButton; each
   * binding's declared type decides the cast applied to the lookup.
   */
  @NonNull
  public final ImageView moreView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private UserInfoBinding(@NonNull FrameLayout rootView, @NonNull SimpleDraweeView avatarView,
      @NonNull LinearLayout bottomLayout, @NonNull ImageView moreView, @NonNull TextView nameView,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.bottomLayout = bottomLayout;
    this.moreView = moreView;
    this.nameView = nameView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The order is avatar_view, bottom_layout, more_view, name_view, recycler_view, toolbar. If the
   * tree lacks both name_view and toolbar, id is R.id.name_view at the break, and that name alone
   * appears in the message.
   */
  @NonNull
  public static UserInfoBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the missing view's id in id for the error below.
    int id;
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = rootView.findViewById(id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      // The assignment casts to LinearLayout, so a view with this id but another type throws
      // ClassCastException instead of returning null.
      LinearLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.more_view;
      ImageView moreView = rootView.findViewById(id);
      if (moreView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException when it is not a FrameLayout.
      return new UserInfoBinding((FrameLayout) rootView, avatarView, bottomLayout, moreView,
          nameView, recyclerView, toolbar);
    }
    // getResourceName builds the readable name from the id left by the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

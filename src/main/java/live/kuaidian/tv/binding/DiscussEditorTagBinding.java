/*
 * Inflates the item_discuss_editor_tag row layout, which has a CardLinearLayout root, and resolves
 * its SimpleDraweeView avatar and its name TextView. inflate checks the two ids in order and
 * throws a NullPointerException naming the first one that is absent.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.cardlayout.CardLinearLayout;

import live.kuaidian.tv.R;

public final class DiscussEditorTagBinding implements ViewBinding {
   @NonNull
   private final CardLinearLayout rootView;

   @NonNull
   public final SimpleDraweeView avatarView;

   @NonNull
   public final TextView nameView;

   private DiscussEditorTagBinding(@NonNull CardLinearLayout rootView,
       @NonNull SimpleDraweeView avatarView, @NonNull TextView nameView) {
      this.rootView = rootView;
      this.avatarView = avatarView;
      this.nameView = nameView;
   }

   @Override
   @NonNull
   public CardLinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static DiscussEditorTagBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent) {
      // With parent passed and attachToRoot false, the root's layout_ attributes become
      // LayoutParams for that parent, but the view is returned unattached and the caller must add
      // it; parent may be null.
      View root = inflater.inflate(R.layout.item_discuss_editor_tag, parent, false);
      int id;
      missingId: {
        id = R.id.avatar_view;
        // A view under avatar_view that is not a SimpleDraweeView throws ClassCastException here
        // rather than being reported as missing.
        SimpleDraweeView avatarView = root.findViewById(id);
        if (avatarView == null) {
          break missingId;
        }

        id = R.id.name_view;
        TextView nameView = root.findViewById(id);
        if (nameView == null) {
          break missingId;
        }

        // The cast fails with ClassCastException if the layout root is not a CardLinearLayout.
        return new DiscussEditorTagBinding((CardLinearLayout) root, avatarView, nameView);
      }
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}

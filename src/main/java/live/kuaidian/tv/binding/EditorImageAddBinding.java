/*
 * Inflates the item_editor_image_add layout, a CardFrameLayout holding one ImageView, and binds
 * that ImageView as imageView. The labeled block has a single check: if image_view is absent, id
 * still holds it and the thrown message names it.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.cardlayout.CardFrameLayout;

import live.kuaidian.tv.R;

public final class EditorImageAddBinding implements ViewBinding {
   @NonNull
   private final CardFrameLayout rootView;

   @NonNull
   public final ImageView imageView;

   private EditorImageAddBinding(@NonNull CardFrameLayout rootView, @NonNull ImageView imageView) {
      this.rootView = rootView;
      this.imageView = imageView;
   }

   @Override
   @NonNull
   public CardFrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static EditorImageAddBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent) {
      // parent only supplies LayoutParams for the root; because attachToRoot is false, the view is
      // returned unattached.
      View root = inflater.inflate(R.layout.item_editor_image_add, parent, false);
      int id;
      missingId: {
        id = R.id.image_view;
        ImageView imageView = root.findViewById(id);
        if (imageView == null) {
          break missingId;
        }

        // Throws ClassCastException if the root is not a CardFrameLayout.
        return new EditorImageAddBinding((CardFrameLayout) root, imageView);
      }
      // Reached only through the break, so id is always R.id.image_view at this point.
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}

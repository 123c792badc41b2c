/*
 * Inflates the item_editor_image layout, a CardFrameLayout with a delete icon, a SimpleDraweeView
 * and a LoadingView, and binds all three. inflate looks them up in the order delete, image_view,
 * loading_view. It stops at the first absent one and throws a NullPointerException whose message
 * is that id's resource name.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.LoadingView;
import li.etc.skywidget.cardlayout.CardFrameLayout;

import live.kuaidian.tv.R;

public final class EditorImageBinding implements ViewBinding {
   @NonNull
   private final CardFrameLayout rootView;

   /**
    * Bound from R.id.delete; the field adds a View suffix that the id lacks.
    */
   @NonNull
   public final AppCompatImageView deleteView;

   @NonNull
   public final SimpleDraweeView imageView;

   @NonNull
   public final LoadingView loadingView;

   private EditorImageBinding(@NonNull CardFrameLayout rootView,
       @NonNull AppCompatImageView deleteView, @NonNull SimpleDraweeView imageView,
       @NonNull LoadingView loadingView) {
      this.rootView = rootView;
      this.deleteView = deleteView;
      this.imageView = imageView;
      this.loadingView = loadingView;
   }

   @Override
   @NonNull
   public CardFrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static EditorImageBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent) {
      View root = inflater.inflate(R.layout.item_editor_image, parent, false);
      int id;
      missingId: {
        // Setting id before each lookup lets the error path report the exact missing view. For
        // example, if only loading_view is absent, the first two checks pass and the message ends
        // in id/loading_view.
        id = R.id.delete;
        AppCompatImageView deleteView = root.findViewById(id);
        if (deleteView == null) {
          break missingId;
        }

        id = R.id.image_view;
        SimpleDraweeView imageView = root.findViewById(id);
        if (imageView == null) {
          break missingId;
        }

        id = R.id.loading_view;
        LoadingView loadingView = root.findViewById(id);
        if (loadingView == null) {
          break missingId;
        }

        // Throws ClassCastException if the item layout's root is not a CardFrameLayout.
        return new EditorImageBinding((CardFrameLayout) root, deleteView, imageView, loadingView);
      }
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}

/*
 * Wraps the item_discuss_editor_tag_chosen layout, whose root is itself a SkyStateButton with no
 * child views to look up, so the binding holds only that root.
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

public final class DiscussEditorTagChosenBinding implements ViewBinding {
   @NonNull
   private final SkyStateButton rootView;

   private DiscussEditorTagChosenBinding(@NonNull SkyStateButton rootView) {
      this.rootView = rootView;
   }

   @Override
   @NonNull
   public SkyStateButton getRoot() {
      return rootView;
   }

   @NonNull
   public static DiscussEditorTagChosenBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent) {
      View root = inflater.inflate(R.layout.item_discuss_editor_tag_chosen, parent, false);
      // No id lookup happens in this binding. The only checks are this null guard on the inflated
      // root and the cast below, which throws ClassCastException if the root is another view type.
      if (root == null) {
        throw new NullPointerException("rootView");
      }
      SkyStateButton rootView = (SkyStateButton) root;

      return new DiscussEditorTagChosenBinding(rootView);
   }
}

/*
 * Inflates the discuss editor screen layout and resolves its nine child views into final public
 * fields, with the root LinearLayout returned by getRoot. The static inflate method is the only
 * way to build an instance. It looks up each child by id in a fixed order. If all of them are
 * found, it passes them to the private constructor; otherwise it throws on the first one it cannot
 * find.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;

public final class ActivityDiscussEditorBinding implements ViewBinding {
   /**
    * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
    * LinearLayout.
    */
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final TextView countView;

   @NonNull
   public final AppStyleButton doneButton;

   @NonNull
   public final EditText editorView;

   @NonNull
   public final AppCompatImageView pickPhotoView;

   @NonNull
   public final AppCompatImageView pickTagView;

   @NonNull
   public final RecyclerView recyclerView;

   @NonNull
   public final RecyclerView tagChosenRecyclerView;

   @NonNull
   public final RecyclerView tagRecyclerView;

   @NonNull
   public final Toolbar toolbar;

   /**
    * Only inflate calls this, and only after every lookup has returned a non-null view, so no
    * field here is ever null.
    */
   private ActivityDiscussEditorBinding(@NonNull LinearLayout rootView,
       @NonNull TextView countView, @NonNull AppStyleButton doneButton,
       @NonNull EditText editorView, @NonNull AppCompatImageView pickPhotoView,
       @NonNull AppCompatImageView pickTagView, @NonNull RecyclerView recyclerView,
       @NonNull RecyclerView tagChosenRecyclerView, @NonNull RecyclerView tagRecyclerView,
       @NonNull Toolbar toolbar) {
      this.rootView = rootView;
      this.countView = countView;
      this.doneButton = doneButton;
      this.editorView = editorView;
      this.pickPhotoView = pickPhotoView;
      this.pickTagView = pickTagView;
      this.recyclerView = recyclerView;
      this.tagChosenRecyclerView = tagChosenRecyclerView;
      this.tagRecyclerView = tagRecyclerView;
      this.toolbar = toolbar;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ActivityDiscussEditorBinding inflate(@NonNull LayoutInflater inflater) {
      // With a null parent and attachToRoot false, the inflated root comes back unattached, and no
      // parent LayoutParams are built for it from its layout_ attributes.
      View root = inflater.inflate(R.layout.activity_discuss_editor, null, false);
      int id;
      // Each step stores the id in the shared variable before the lookup, so a break leaves id
      // holding the first id that was not found, and later ids are never checked. For example, if
      // done is absent, count_view has already matched and the message names done.
      missingId: {
        id = R.id.count_view;
        // findViewById is generic, so a view found under this id with a type other than TextView
        // throws ClassCastException on assignment instead of reaching the null check.
        TextView countView = root.findViewById(id);
        if (countView == null) {
          break missingId;
        }

        id = R.id.done;
        AppStyleButton doneButton = root.findViewById(id);
        if (doneButton == null) {
          break missingId;
        }

        id = R.id.editor_view;
        EditText editorView = root.findViewById(id);
        if (editorView == null) {
          break missingId;
        }

        id = R.id.pick_photo_view;
        AppCompatImageView pickPhotoView = root.findViewById(id);
        if (pickPhotoView == null) {
          break missingId;
        }

        id = R.id.pick_tag_view;
        AppCompatImageView pickTagView = root.findViewById(id);
        if (pickTagView == null) {
          break missingId;
        }

        id = R.id.recycler_view;
        RecyclerView recyclerView = root.findViewById(id);
        if (recyclerView == null) {
          break missingId;
        }

        id = R.id.tag_chosen_recycler_view;
        RecyclerView tagChosenRecyclerView = root.findViewById(id);
        if (tagChosenRecyclerView == null) {
          break missingId;
        }

        id = R.id.tag_recycler_view;
        RecyclerView tagRecyclerView = root.findViewById(id);
        if (tagRecyclerView == null) {
          break missingId;
        }

        id = R.id.toolbar;
        Toolbar toolbar = root.findViewById(id);
        if (toolbar == null) {
          break missingId;
        }

        // The root cast throws ClassCastException if the layout's top element is not a
        // LinearLayout.
        return new ActivityDiscussEditorBinding((LinearLayout) root, countView, doneButton,
            editorView, pickPhotoView, pickTagView, recyclerView, tagChosenRecyclerView,
            tagRecyclerView, toolbar);
      }
      // getResourceName gives the package:type/entry form, for example ending in id/done, and that
      // text is appended to the message below.
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}

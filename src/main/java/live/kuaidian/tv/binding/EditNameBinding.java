/*
 * Binds an edit-name screen whose root is a LinearLayout. bind finds six required views by id in
 * order and either returns a holder with them as final fields or throws NullPointerException
 * naming the first id not found. Each lookup goes through rootView.findViewById, so a view may sit
 * at any depth under the root.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class EditNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView doneView;

  @NonNull
  public final EditText editTextView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitleView;

  private EditNameBinding(@NonNull LinearLayout rootView, @NonNull TextView doneView,
      @NonNull EditText editTextView, @NonNull RecyclerView recyclerView,
      @NonNull TextView textView, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitleView) {
    this.rootView = rootView;
    this.doneView = doneView;
    this.editTextView = editTextView;
    this.recyclerView = recyclerView;
    this.textView = textView;
    this.toolbar = toolbar;
    this.toolbarTitleView = toolbarTitleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The fixed lookup order (done, edit_text_view, recycler_view, text_view, toolbar,
   * toolbar_title) decides which id is reported when more than one is missing, and only the first
   * one hit is named.
   */
  @NonNull
  public static EditNameBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the missing view's id in id for the error below.
    int id;
    missingId: {
      id = R.id.done;
      TextView doneView = rootView.findViewById(id);
      if (doneView == null) {
        break missingId;
      }

      id = R.id.edit_text_view;
      // The generic result is cast to EditText on assignment, so a view with this id but another
      // type throws ClassCastException before the null check runs.
      EditText editTextView = rootView.findViewById(id);
      if (editTextView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitleView = rootView.findViewById(id);
      if (toolbarTitleView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout, since none
      // of the checks above look at the root's type.
      return new EditNameBinding((LinearLayout) rootView, doneView, editTextView, recyclerView,
          textView, toolbar, toolbarTitleView);
    }
    // Only reachable through a break, so id always holds the failed lookup's value here;
    // getResourceName turns that numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

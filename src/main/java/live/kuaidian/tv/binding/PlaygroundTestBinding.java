/*
 * Wraps the item_playground_test layout, whose root is itself a TextView, so the binding has no
 * child fields and getRoot returns that TextView.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

/**
 * The binding class for the item_playground_test layout file.
 */
public final class PlaygroundTestBinding implements ViewBinding {
  @NonNull
  private final TextView root;

  private PlaygroundTestBinding(@NonNull TextView root) {
    this.root = root;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return root;
  }

  @NonNull
  public static PlaygroundTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_playground_test, parent, false);
    // A null inflate result is turned into a NullPointerException with the message "rootView"
    // instead of reaching the cast below.
    if (view == null) {
      throw new NullPointerException("rootView");
    }
    return new PlaygroundTestBinding((TextView) view);
  }
}

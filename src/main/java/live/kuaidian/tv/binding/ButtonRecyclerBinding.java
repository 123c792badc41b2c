/*
 * Holds a FrameLayout root together with its SkyButton and RecyclerView children. The children are
 * exposed as final fields, and getRoot returns the root so callers can attach it to a window or
 * parent.
 */
package live.kuaidian.tv.binding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyButton;

public final class ButtonRecyclerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SkyButton button;

  @NonNull
  public final RecyclerView recyclerView;

  ButtonRecyclerBinding(@NonNull FrameLayout rootView, @NonNull SkyButton button,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.button = button;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}

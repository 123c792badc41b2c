/*
 * Binds item_feed_collection_recommend_child, whose root is itself a SimpleDraweeView and has no
 * children looked up, so getRoot returns the image view directly.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import live.kuaidian.tv.R;

/**
 * 推荐流 Item
 */
public final class FeedCollectionRecommendChildBinding implements ViewBinding {
  @NonNull
  private final SimpleDraweeView rootView;

  private FeedCollectionRecommendChildBinding(@NonNull SimpleDraweeView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SimpleDraweeView getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCollectionRecommendChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.item_feed_collection_recommend_child, parent, false);
    // With no child lookups this is the sole check, and its message is the literal "rootView"
    // instead of a resource name.
    if (root == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the layout's top element to be a SimpleDraweeView.
    return new FeedCollectionRecommendChildBinding((SimpleDraweeView) root);
  }
}

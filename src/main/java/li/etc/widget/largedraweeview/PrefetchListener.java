package li.etc.widget.largedraweeview;

import android.net.Uri;

/**
 * Callbacks for one prefetch: onStart first, then progress in percent, then either success or
 * failure.
 */
public interface PrefetchListener {
    void onStart();

    void onProgress(int progress);

    void onSuccess(Uri uri, com.facebook.e.c image);

    void onFailure();

}

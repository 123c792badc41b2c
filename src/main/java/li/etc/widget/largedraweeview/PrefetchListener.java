/*
 * Callbacks for one prefetch: onStart, whole-percent progress, then either success with a local
 * URI and format, or failure.
 */
package li.etc.widget.largedraweeview;

import android.net.Uri;

import com.facebook.imageformat.ImageFormat;

public interface PrefetchListener {
    void onStart();

    void onProgress(int progress);

    void onSuccess(Uri uri, ImageFormat image);

    void onFailure();

}

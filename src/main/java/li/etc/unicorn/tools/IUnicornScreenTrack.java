package li.etc.unicorn.tools;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSONObject;

/**
 * A screen (activity or fragment) whose views are tracked along its lifecycle. The returned object
 * is live: properties put into it are sent with the screen's next view event.
 */
public interface IUnicornScreenTrack extends LifecycleOwner {
    JSONObject getScreenTrackProperties();
}

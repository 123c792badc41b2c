/*
 * Maps one story with its collection uuid, position, like and comment counts, liked and locked
 * flags, title and description, and builds a display title from the position.
 */
package live.kuaidian.tv.model.story;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import live.kuaidian.tv.App;
import live.kuaidian.tv.R;

public class StoryItem {
    @JSONField(name = "uuid")
    public String uuid;

    @JSONField(name = "collection_uuid")
    public String collectionUuid;

    /**
     * start from 0
     */
    @JSONField(name = "index")
    public int index;


    @JSONField(name = "like_count")
    public long likeCount;

    @JSONField(name = "comment_count")
    public long commentCount;

    @JSONField(name = "is_liked")
    public boolean isLiked;


    @JSONField(name = "is_locked")
    public boolean isLocked;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "desc")
    public String desc;

    /**
     * Kept out of JSON both ways so fastjson does not treat it as a property. Fills the
     * story_title_format resource with a 1-based number, for example index 2 gives 3, then adds a
     * non-empty title after one space.
     */
    @JSONField(deserialize = false, serialize = false)
    public String getTitleWithIndex() {
        // Needs App.getContext() to return a usable context; the +1 turns the zero-based index
        // into the shown number.
        String header = App.getContext().getString(R.string.story_title_format, index + 1);

        // Without a title the header alone is shown.
        if (TextUtils.isEmpty(this.title)) {
            return header;
        }

        return header + " " + this.title;
    }
}

/*
 * JSON model of one collection as returned in feeds and details. It holds counts, flags, text and
 * uuids, with author uuids and tag names as string lists. The list fields default to immutable
 * empty lists. Primitive fields read 0 or false when their key is missing.
 */
package live.kuaidian.tv.model.collection4;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

public final class Collection2 {

    @JSONField(name = "author_uuids")
    public List<String> authorUuids = Collections.emptyList();

    @JSONField(name = "comment_count")
    public long commentCount;

    @JSONField(name = "cover_uuid")
    public String coverUuid;

    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "is_subscribed")
    public boolean isSubscribed;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "play_count")
    public long playCount;

    @JSONField(name = "series_uuid")
    public String seriesUuid;

    @JSONField(name = "share_uuid")
    public String shareUuid;

    /**
     * Kept alongside releasedStoryCount and totalStoryCount, which are ints while this is a long.
     */
    @JSONField(name = "story_count")
    @Deprecated
    public long storyCount;

    @JSONField(name = "released_story_count")
    public int releasedStoryCount;

    @JSONField(name = "tag_names")
    public List<String> tagNames = Collections.emptyList();

    @JSONField(name = "total_story_count")
    public int totalStoryCount;

    @JSONField(name = "uuid")
    public String uuid;

    /**
     * Reads 0 both when the key is absent and when the index really is 0, so the two cases cannot
     * be told apart here.
     */
    @JSONField(name = "latest_watched_story_index")
    public int latestWatchedStoryIndex;

    @JSONField(name = "to_be_continued")
    public boolean toBeContinued;

    @JSONField(name = "like_count")
    public long likeCount;

    @JSONField(name = "update_tips")
    public String updateTips;

    @JSONField(name = "show_metadata")
    public boolean showMetadata;

}

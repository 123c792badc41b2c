/*
 * Maps a story detail response: the current story uuid and watch progress, lists of collections,
 * stories, users and videos, and the uuids of the content video and the landscape content video.
 */
package live.kuaidian.tv.model.story;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection4.Collection2;
import live.kuaidian.tv.model.media.VideoInfo;
import live.kuaidian.tv.model.config2.UserProfile;

public class StoryDetail {
    @JSONField(name = "current_story_uuid")
    public String currentStoryUuid;

    /**
     * A long that is 0 when the key is absent.
     */
    @JSONField(name = "watch_progress")
    public long watchProgress;

    /**
     * Each list below defaults to an immutable empty list, so an absent key gives an empty list
     * rather than null.
     */
    @JSONField(name = "collections")
    public List<Collection2> collections = Collections.emptyList();

    @JSONField(name = "stories")
    public List<StoryItem> stories = Collections.emptyList();

    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

    @JSONField(name = "videos")
    public List<VideoInfo> videos = Collections.emptyList();

    @JSONField(name = "story_content_video_uuid")
    public String storyContentVideoUuid;

    @JSONField(name = "story_content_landscape_video_uuid")
    public String storyContentLandScapeVideoUuid;
}

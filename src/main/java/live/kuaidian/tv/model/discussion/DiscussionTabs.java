/*
 * Holds a discussion count and the Label tabs that go with it; tabs starts as an immutable empty
 * list when the key is absent.
 */
package live.kuaidian.tv.model.discussion;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.like.Label;

public class DiscussionTabs {

    /**
     * 帖子数
     */
    @JSONField(name = "discussion_count")
    public int discussionCount;

    /**
     * 标签列表
     */
    @JSONField(name = "tabs")
    public List<Label> tabs = Collections.emptyList();

}

package live.kuaidian.tv.model.discussion;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection4.Collection2;
import live.kuaidian.tv.model.collection2.CollectionRole;
import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.paging.UuidPage;

/**
 * 广场（Discussion 首页）
 */
public class DiscussionHome {

    /**
     * 帖子
     */
    @JSONField(name = "discussions")
    public List<Discussion> discussions = Collections.emptyList();

    /**
     * discussions 对应的 collections 信息
     */
    @JSONField(name = "collections")
    public List<Collection2> collections = Collections.emptyList();

    /**
     * 跟 discussions 一起返回的用户数据
     */
    @JSONField(name = "users")
    public List<UserProfile> users = Collections.emptyList();

    /**
     * 对应 discussions 的 role 信息
     */
    @JSONField(name = "collection_roles")
    public List<CollectionRole> roles = Collections.emptyList();

    /**
     * 最热分页
     */
    @JSONField(name = "hot_discussion_uuids")
    public UuidPage hotPage = new UuidPage();

    /**
     * 最新分页
     */
    @JSONField(name = "latest_discussion_uuids")
    public UuidPage recentPage = new UuidPage();

}

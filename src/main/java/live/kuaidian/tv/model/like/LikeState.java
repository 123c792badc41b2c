/*
 * Like count with the current liked flag; the no-argument constructor leaves zero and false, the
 * other sets both directly.
 */
package live.kuaidian.tv.model.like;

import com.alibaba.fastjson.annotation.JSONField;

public class LikeState {
    @JSONField(name = "like_count")
    public long likeCount;
    @JSONField(name = "is_liked")
    public boolean liked;

    public LikeState() {
    }

    public LikeState(long likeCount, boolean liked) {
        this.likeCount = likeCount;
        this.liked = liked;
    }
}

/*
 * Pairs a Collection2 with a UserProfile and answers whether a given uuid is among the
 * collection's author uuids.
 */
package live.kuaidian.tv.model.collection;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import li.etc.skycommons.misc.TextUtils2;
import li.etc.skycommons.util.CollectionUtils;
import live.kuaidian.tv.model.collection4.Collection2;
import live.kuaidian.tv.model.config2.UserProfile;

public class CollectionWriter {

    public Collection2 collection;

    public UserProfile user;

    public CollectionWriter() {
    }

    public CollectionWriter(Collection2 collection, UserProfile user) {
        this.collection = collection;
        this.user = user;
    }

    /**
     * Kept out of JSON in both directions. It scans collection.authorUuids in order and returns
     * true at the first equal entry, so a null or empty uuid, or an empty author list, gives
     * false; collection must be set before calling.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isWriter(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }

        if (!CollectionUtils.isEmpty(collection.authorUuids)) {
            for (String writerUuid : collection.authorUuids) {
                if (TextUtils2.isEqual(writerUuid, uuid)) {
                    return true;
                }
            }
        }

        return false;
    }

}

/*
 * Pairs a Discussion, held as the collection, with a UserProfile and the CollectionRole that user
 * has in it; the empty constructor leaves all three null.
 */
package live.kuaidian.tv.model.collection;

import live.kuaidian.tv.model.collection2.CollectionRole;
import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.discussion.Discussion;

public class CollectionMember {

    public Discussion collection;

    public UserProfile user;

    public CollectionRole role;

    public CollectionMember() {
    }

    public CollectionMember(Discussion collection, UserProfile user, CollectionRole role) {
        this.collection = collection;
        this.user = user;
        this.role = role;
    }

}

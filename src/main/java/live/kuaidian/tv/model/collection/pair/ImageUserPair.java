/*
 * Mutable holder that pairs one image with one user profile; the no-argument constructor leaves
 * both null, the other sets both.
 */
package live.kuaidian.tv.model.collection.pair;

import live.kuaidian.tv.model.config2.UserProfile;
import live.kuaidian.tv.model.media.ImageInfo;

public final class ImageUserPair {
    public ImageInfo image;
    public UserProfile user;

    public ImageUserPair() { }

    public ImageUserPair(ImageInfo image, UserProfile user) {
        this.image = image;
        this.user = user;
    }
}

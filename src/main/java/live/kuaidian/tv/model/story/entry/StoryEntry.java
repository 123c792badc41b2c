/*
 * Pairs a story with a CollectionWriter; the empty constructor leaves both null, and the other
 * sets both directly.
 */
package live.kuaidian.tv.model.story.entry;

import live.kuaidian.tv.model.collection.CollectionWriter;
import live.kuaidian.tv.model.story.StoryItem;

public class StoryEntry {
    public StoryItem story;
    public CollectionWriter collection;

    public StoryEntry() {
    }

    public StoryEntry(StoryItem story, CollectionWriter collection) {
        this.story = story;
        this.collection = collection;
    }
}

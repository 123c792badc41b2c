/*
 * Bundles a CollectionTopic summary with its CollectionWriter list; writers starts as an empty
 * list, so a page built empty iterates without a null check.
 */
package live.kuaidian.tv.model.collection;

import java.util.Collections;
import java.util.List;

import live.kuaidian.tv.model.collection4.CollectionTopic;

public final class CollectionPage {

    public CollectionTopic summary;

    public List<CollectionWriter> writers = Collections.emptyList();

    public CollectionPage() {
    }

    public CollectionPage(CollectionTopic summary, List<CollectionWriter> writers) {
        this.summary = summary;
        this.writers = writers;
    }
}

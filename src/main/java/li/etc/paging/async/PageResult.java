/*
 * Carries one loaded page, the cursor for the next request and whether more remain; loading starts
 * false.
 */
package li.etc.paging.async;

public final class PageResult<T> {
    public T data;
    public String cursor;
    public boolean hasMore;
    public boolean loading;

    private PageResult() {
    }

    public PageResult(T data, String cursor, boolean hasMore) {
        this.data = data;
        this.cursor = cursor;
        this.hasMore = hasMore;
    }
}

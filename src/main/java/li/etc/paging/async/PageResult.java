package li.etc.paging.async;

/**
 * Plain holder whose fields are public and mutable after construction.
 */
public final class PageResult<T> {
    public T value;
    public String text;
    public boolean enabled;

    private PageResult() {
    }

    public PageResult(T value, String text, boolean enabled) {
        this.value = value;
        this.text = text;
        this.enabled = enabled;
    }
}

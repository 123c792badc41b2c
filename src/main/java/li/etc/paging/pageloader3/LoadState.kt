/*
 * Each state is a singleton object, so callers compare with == or match it in a when.
 */
package li.etc.paging.pageloader3

/**
 * State of the footer row after the last page: nothing, loading the next page, or that load failed.
 */
sealed class LoadState {
    object NotLoading : LoadState()
    object LoadingState : LoadState()
    object ErrorState : LoadState()
}

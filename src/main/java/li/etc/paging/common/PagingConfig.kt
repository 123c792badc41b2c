/*
 * Runs a page's first fetch once. started stops block on later resumes until reset or onDestroy
 * clears it. fetching is set as block runs and cleared by fetchCompleted, and it tells onDestroy
 * whether a fetch was cut short.
 */
package li.etc.paging.common

/**
 * Lazy first load of a page: [block] runs on the first [onResume], and again only after [reset].
 * The host reports the end of that fetch with [fetchCompleted]. [onResumeAgain], if given, runs on
 * each later [onResume].
 */
class PagingConfig(private val block: () -> Unit, private val onResumeAgain: (() -> Unit)? = null) {

    private var started = false
    private var fetching = false

    fun onResume() {
        if (started) {
            onResumeAgain?.invoke()
            return
        }
        started = true
        fetching = true
        block()
    }

    fun fetchCompleted() {
        fetching = false
    }

    /**
     * The next [onResume] runs [block] again.
     */
    fun reset() {
        started = false
    }

    /**
     * A fetch still under way dies with the view, so the next [onResume] starts it again.
     */
    fun onDestroy() {
        // A fetch that already finished keeps started, so a recreated view does not fetch again.
        if (fetching) {
            fetching = false
            started = false
        }
    }
}

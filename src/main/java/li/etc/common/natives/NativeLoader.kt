/*
 * Stores the one LibraryLoader the app sets; the field is volatile, so a loader set on one thread
 * is seen by all others, and a later set replaces the earlier one.
 */
package li.etc.common.natives

/**
 * Where the app hands in how a native library is loaded (App: ReLinker with its context). The
 * codecs of this build (li.etc.c.p.T, PayloadDecoder) are JVM code, so none is loaded through it.
 */
object NativeLoader {

    fun interface LibraryLoader {
        fun loadLibrary(soName: String)
    }

    @Volatile
    private var libraryLoader: LibraryLoader? = null

    @JvmStatic
    fun setLibraryLoader(loader: LibraryLoader) {
        libraryLoader = loader
    }
}

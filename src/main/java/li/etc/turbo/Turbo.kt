package li.etc.turbo

/**
 * The switch for the native image library: the app hands in a [LibraryLoader] and loads the library
 * only when [shouldLoadLibrary] says so.
 */
object Turbo {

    fun interface LibraryLoader {
        fun loadLibrary(soName: String)
    }

    /**
     * False: [ImageCompressor] encodes with Bitmap.compress and this build ships no native library.
     */
    @JvmStatic
    fun shouldLoadLibrary(): Boolean = false
}

package cz.zaltarex.lepsitv.fallback

/**
 * Finds the source the app starts from.
 */
interface AbstractSourceSelector {
    fun loadWithCallback(callback: (sourceItem: SourceItem) -> Unit)
}

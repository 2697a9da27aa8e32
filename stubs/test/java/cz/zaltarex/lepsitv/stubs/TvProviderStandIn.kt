/*
 * Stand-in for the TV launcher's TV provider (authority android.media.tv), a host that Robolectric
 * does not have: keeps channels, preview programs and channel logos in memory for the runs that
 * register it.
 */
package cz.zaltarex.lepsitv.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.tv.TvContract
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * Keeps rows in insertion-ordered maps, with ids from one counter shared by both tables; unlike
 * the platform TV provider, delete empties the whole table and query returns every row, both
 * ignoring the selection, and update changes nothing.
 */
class TvProviderStandIn : ContentProvider() {
    val channels = linkedMapOf<Long, ContentValues>()
    val programs = linkedMapOf<Long, ContentValues>()
    private var nextId = 1L

    override fun onCreate() = true

    private fun table(uri: Uri) = when (uri.pathSegments.firstOrNull()) {
        TvContract.Channels.CONTENT_URI.lastPathSegment -> channels
        TvContract.PreviewPrograms.CONTENT_URI.lastPathSegment -> programs
        else -> throw IllegalArgumentException("unknown uri $uri")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        table(uri)[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val table = table(uri)
        val count = table.size
        table.clear()
        return count
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val rows = table(uri)
        val columns = rows.values.flatMap { it.keySet() }.toSortedSet().toTypedArray()
        return MatrixCursor(arrayOf("_id") + columns).apply {
            rows.forEach { (id, values) -> addRow(listOf<Any?>(id) + columns.map { values.get(it) }) }
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null

    /**
     * Channel logos, written as channel/<id>/logo.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(context!!.cacheDir, "tv-logo-" + uri.pathSegments[1])
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    fun logo(channelId: Long) = File(context!!.cacheDir, "tv-logo-$channelId")
}

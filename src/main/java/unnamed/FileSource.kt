/*
 * Decodes a file's contents through a StreamDecoder as a source that can be closed. read() first
 * checks the closed flag, then decodes the file's stream. If the file cannot be found, it falls
 * back to the decoder's default value.
 */
package unnamed

import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

open class FileSource(val file: File, val decoder: StreamDecoder) : ScopeSource {

    private val closed = AtomicBoolean(false)

    override suspend fun read(): Any? {
        return readFile()
    }

    override fun close() {
        closed.set(true)
    }

    fun checkNotClosed() {
        val isClosed = closed.get()
        if (isClosed) {
            throw IllegalStateException("This scope has already been closed.")
        }
    }

    private suspend fun readFile(): Any? {
        checkNotClosed()
        return try {
            file.inputStream().use { source ->
                return decoder.decode(source)
            }
        } catch (e: FileNotFoundException) {
            // If the file exists by the time of this check, it is opened and decoded once more
            // before the default is used.
            if (file.exists()) {
                return file.inputStream().use { source ->
                    return decoder.decode(source)
                }
            }
            decoder.defaultValue()
        }
    }

}

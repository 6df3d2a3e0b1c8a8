/*
 * Reads a whole asset file into a String; `use` closes the reader, and with it the stream, once
 * readText returns.
 */
package dalvalia.website.`in`.webview

import android.content.Context

import java.io.BufferedReader
import java.io.InputStreamReader

object AppUtils {
    fun readJsonFileFromAssets(context: Context, fileName: String): String {
        val inputStream = context.assets.open(fileName)
        val reader = BufferedReader(InputStreamReader(inputStream))
        return reader.use { it.readText() }
    }
}

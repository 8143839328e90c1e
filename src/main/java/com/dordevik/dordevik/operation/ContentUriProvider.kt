/*
 * Gives a shareable Uri for a file. When the FileProvider rejects the path with
 * IllegalArgumentException it falls back to a plain file Uri, so callers always get one.
 */
package com.dordevik.dordevik.operation

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object ContentUriProvider {
    /**
     * A content URI of the app's FileProvider for file; a file URI when the provider doesn't
     * cover the file's folder (some devices place external storage outside the configured roots).
     */
    fun getUriForFile(context: Context, authority: String, file: File): Uri = try {
        FileProvider.getUriForFile(context, authority, file)
    } catch (e: IllegalArgumentException) {
        Uri.fromFile(file)
    }
}

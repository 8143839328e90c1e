/*
 * Callback interface with one method, called with an upload's result code.
 */
package com.dordevik.dordevik.operation

/** Told when a photo upload completes; the argument is the upload's result code (0 = done). */
interface FinishUpload {
    fun finishUpload(result: Int)
}

/*
 * Path helpers over java.io.File; deleteFile returns false when nothing was deleted.
 */
package com.example.cx.psofficialvisitor.core

import java.io.File

object FileUtils {

    fun fileIsExists(path: String): Boolean {
        return File(path).exists()
    }

    fun deleteFile(path: String): Boolean {
        return File(path).delete()
    }
}

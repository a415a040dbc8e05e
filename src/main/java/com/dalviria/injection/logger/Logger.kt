/*
 * Writes each message to logcat under the tag object's simple class name. After initialize, it
 * also appends the line, prefixed with that name, to logs.txt in the app's files directory. Before
 * initialize, nothing goes to the file.
 */
package com.dalviria.injection.logger

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import java.io.File

/**
 * Logs under the caller's class name; once initialized, also keeps each line in the log file.
 */
@SuppressLint("StaticFieldLeak")
object Logger {
    private var context: Context? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun log(tag: Any, message: String) {
        Log.d(tag.javaClass.simpleName, message)
        keep(tag, message)
    }

    fun errorLog(tag: Any, message: String) {
        Log.e(tag.javaClass.simpleName, message)
        keep(tag, message)
    }

    private fun keep(tag: Any, message: String) {
        context?.let { saveLoggs(it, "${tag.javaClass.simpleName}: $message") }
    }
}

@Synchronized
fun saveLoggs(context: Context, text: String) {
    File(context.filesDir, "logs.txt").appendText(text + "\n")
}

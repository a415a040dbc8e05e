/*
 * Opens ErrorActivity from any context as the only activity of a fresh task, logging before and
 * after the start call.
 */
package com.dalviria.injection.errorhandler

import android.content.Context
import android.content.Intent
import com.dalviria.injection.logger.Logger

class ErrorHandler {

    companion object {
        fun error(context: Context) {
            Logger.log(this, "Dex ErrorHandler error")
            val intent = Intent(context, ErrorActivity::class.java)
            // NEW_TASK lets a non-activity context start it; CLEAR_TASK removes every activity the
            // task already held.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)

            Logger.log(this, "Dex ErrorHandler started ErrorActivity")
        }
    }

}

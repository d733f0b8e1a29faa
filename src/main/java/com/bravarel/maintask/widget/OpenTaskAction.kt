/*
 * Handles a widget tap by opening MainActivity with the tapped task's id in the "task_id" extra.
 */
package com.bravarel.maintask.widget

import android.content.Context
import android.content.Intent
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.bravarel.maintask.MainActivity

class OpenTaskAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        // A tap that carries no id does nothing.
        val taskId = parameters[KEY_TASK_ID] ?: return
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("task_id", taskId)
            // NEW_TASK is needed because the activity is started from a non-activity context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    companion object {
        /**
         * Callers must store the id as an Int under this key.
         */
        val KEY_TASK_ID = ActionParameters.Key<Int>("task_id")
    }
}

package com.bravarel.maintask

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.bravarel.maintask.data.ChecklistItem
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskDatabase
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

val context: Context get() = ApplicationProvider.getApplicationContext()

fun db(): TaskDatabase = TaskDatabase.getInstance(context)

/**
 * Robolectric keeps statics from one test to the next while each test gets a new app and new
 * files: this rule (order 0, before the activity starts) opens a new database and WorkManager,
 * and grants the notification permission.
 */
class FreshApp : ExternalResource() {
    override fun before() {
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val field = TaskDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as TaskDatabase?)?.close()
        context.deleteDatabase("maintask.db")
        field.set(null, Room.databaseBuilder(context, TaskDatabase::class.java, "maintask.db").build())
        // The view model factory keeps the first test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(
            context,
            Configuration.Builder().setExecutor { it.run() }.setTaskExecutor(Executors.newSingleThreadExecutor())
                .setWorkerCoroutineContext(Dispatchers.Unconfined).build(),
        )
    }
}

/** Runs the main looper until [condition] holds: Room, receivers and workers answer on other threads. */
fun waitUntil(timeoutMs: Long = 5_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met in $timeoutMs ms")
}

fun insertTask(task: Task, vararg checklist: String): Int = runBlocking {
    val id = db().taskDao().insert(task).toInt()
    db().checklistItemDao().insertAll(checklist.mapIndexed { i, label -> ChecklistItem(taskId = id, label = label, position = i) })
    id
}

fun task(title: String, type: String = "DAYS", interval: Int = 7, lastDoneAt: Long = System.currentTimeMillis(),
         icon: String = "home", targetDate: Long = 0L, weekDays: Int = 0, note: String = "") =
    Task(title = title, intervalDays = interval, lastDoneAt = lastDoneAt, iconKey = icon, recurrenceType = type,
        targetDate = targetDate, weekDays = weekDays, note = note)

const val DAY = 86_400_000L

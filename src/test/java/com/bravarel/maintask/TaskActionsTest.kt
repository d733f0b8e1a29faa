/*
 * Tests TaskActions against the app's database without any UI. It covers completing, undoing,
 * skipping, snoozing and deleting, and how each touches the task row, its history and its
 * checklist. The undo calls receive values the earlier action returned or that the test set, so
 * each round trip must restore lastDoneAt and the ticked items exactly. Further tests check that a
 * checklist Flow never emits an empty list during replaceForTask, and that a fresh Room instance
 * reopens maintask.db and reads its rows.
 */
package com.bravarel.maintask

import androidx.room.Room
import com.bravarel.maintask.data.ChecklistItem
import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.data.TaskActions
import com.bravarel.maintask.data.TaskDatabase
import com.bravarel.maintask.data.TaskHistory
import com.bravarel.maintask.data.effectiveDueAt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** TaskActions on the database that TaskDatabase.getInstance opens. */
@RunWith(RobolectricTestRunner::class)
class TaskActionsTest {
    @get:Rule val fresh = FreshApp()
    /**
     * This is a getter, so each use builds a new TaskActions.
     */
    private val actions get() = TaskActions(context, db())
    /**
     * Fixed per test: lastDoneAt values are set relative to it, and markDone must write a time at
     * or after it.
     */
    private val now = System.currentTimeMillis()

    @Test
    fun markDoneWritesHistoryResetsTheChecklistOnceADayAndUndoRestores() = runBlocking {
        val before = now - 9 * DAY
        val id = insertTask(task("t", lastDoneAt = before), "a", "b")
        val items = db().checklistItemDao().getForTaskOnce(id)
        // Only item a is ticked, so markDone must report exactly that id for the later undo.
        db().checklistItemDao().checkAll(listOf(items[0].id))
        val done = actions.markDone(id)!!
        assertEquals(listOf(items[0].id), done.checkedItemIds)
        assertTrue(db().taskDao().getById(id)!!.lastDoneAt >= now)
        assertEquals(1, db().taskHistoryDao().getAll().size)
        assertTrue(db().checklistItemDao().getForTaskOnce(id).none { it.isChecked })
        assertNull("a second time the same day", actions.markDone(id))

        // Undo is given the old lastDoneAt, 0L for snoozedUntil and the ids that were ticked, and
        // it must also remove the history row.
        actions.undoMarkDone(id, before, 0L, done.checkedItemIds)
        assertEquals(before, db().taskDao().getById(id)!!.lastDoneAt)
        assertTrue(db().taskHistoryDao().getAll().isEmpty())
        assertTrue(db().checklistItemDao().getForTaskOnce(id)[0].isChecked)
    }

    @Test
    fun historyKeepsTheSixLatestAndAOneShotIsDoneOnce() = runBlocking {
        val id = insertTask(task("t", lastDoneAt = now - 9 * DAY))
        // Eight rows, from 19 down to 12 days ago, plus the new completion make nine, of which the
        // six latest remain with the newest last.
        for (i in 1..8) db().taskHistoryDao().insert(TaskHistory(taskId = id, doneAt = now - (20 - i) * DAY))
        actions.markDone(id)
        assertEquals(6, db().taskHistoryDao().getAll().size)
        assertTrue(db().taskHistoryDao().getAll().last().doneAt >= now)

        // A ONE_SHOT targeted today is completed once, and the second markDone returns null.
        val once = insertTask(task("o", type = "ONE_SHOT", lastDoneAt = 0L, targetDate = DateLogic.startOfDay(now)))
        actions.markDone(once)
        assertNull(actions.markDone(once))
        assertEquals(6, db().taskHistoryDao().getAll().size)
    }

    @Test
    fun skipSnoozeAndTheirLimits() = runBlocking {
        // An interval of 10 done 12 days ago leaves the task 2 days overdue when it is skipped.
        val id = insertTask(task("t", interval = 10, lastDoneAt = now - 12 * DAY), "a")
        val item = db().checklistItemDao().getForTaskOnce(id).single()
        db().checklistItemDao().setChecked(item.id, true)
        val skip = actions.skip(id)!!
        // Skip sets lastDoneAt to the effective due date from before, unticks items and writes no
        // history.
        assertEquals(skip.before.effectiveDueAt, db().taskDao().getById(id)!!.lastDoneAt)
        assertFalse(db().checklistItemDao().getForTaskOnce(id).single().isChecked)
        assertTrue(db().taskHistoryDao().getAll().isEmpty())
        actions.undoSkip(id, skip.before.lastDoneAt, 0L, skip.checkedItemIds)
        assertEquals(now - 12 * DAY, db().taskDao().getById(id)!!.lastDoneAt)
        assertTrue(db().checklistItemDao().getForTaskOnce(id).single().isChecked)

        // Today's start is below the minimum and refused with false, while three days ahead is
        // accepted and stored as the start of that day.
        assertFalse("a date before the minimum", actions.snoozeUntil(id, DateLogic.startOfDay(now)))
        assertTrue(actions.snoozeUntil(id, DateLogic.startOfDay(now + 3 * DAY)))
        assertEquals(DateLogic.startOfDay(now + 3 * DAY), db().taskDao().getById(id)!!.snoozedUntil)
        // An id with no row makes snooze return false.
        assertFalse(actions.snooze(999, 1))
    }

    @Test
    fun deleteRemovesHistoryAndChecklistAndFlowsEmitAgain() = runBlocking {
        val id = insertTask(task("t", lastDoneAt = now - 9 * DAY), "a")
        actions.markDone(id)
        // The same Flow is collected twice with first, and the second collection must see the row
        // gone.
        val flow = db().taskDao().getAllTasks()
        assertEquals(1, flow.first().size)
        actions.deleteTask(db().taskDao().getById(id)!!)
        assertEquals(0, flow.first().size)
        assertTrue(db().taskHistoryDao().getAll().isEmpty())
        assertTrue(db().checklistItemDao().getAll().isEmpty())
    }

    @Test
    fun anObservedChecklistIsNeverSeenEmptyWhileItIsReplaced() = runBlocking {
        val id = insertTask(task("t"), "a")
        // Sizes are added from an IO coroutine while the assertion reads them here, hence the
        // synchronized list.
        val seen = java.util.Collections.synchronizedList(mutableListOf<Int>())
        val watcher = launch(Dispatchers.IO) { db().checklistItemDao().getForTask(id).collect { seen.add(it.size) } }
        // The delays let the collector subscribe before the replacements and drain after them; a 0
        // would mean an emission between removing the old items and inserting the new ones.
        delay(200)
        repeat(10) { db().checklistItemDao().replaceForTask(id, listOf(ChecklistItem(taskId = id, label = "b$it"))); delay(20) }
        delay(200)
        watcher.cancel()
        assertFalse(seen.toString(), 0 in seen)
    }

    @Test
    fun aDatabaseReopenedByANewInstancePassesTheSchemaCheck() = runBlocking {
        insertTask(task("kept", note = "n").copy(attachmentFileName = "p.jpg"), "a")
        db().close()
        // Closing the first instance releases the file, and a fresh builder with no migrations
        // must open maintask.db and read back the columns written above.
        val reopened = Room.databaseBuilder(context, TaskDatabase::class.java, "maintask.db").build()
        val task = reopened.taskDao().getAllTasksOnce().single()
        assertEquals("p.jpg", task.attachmentFileName)
        assertEquals(listOf("a"), reopened.checklistItemDao().getForTaskOnce(task.id).map { it.label })
        reopened.close()
    }
}

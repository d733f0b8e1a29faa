/*
 * Checks the backup round trip through BackupManager: a JSON export zipped with one photo reads
 * back equal, and extraction writes only safe names. It also checks that a too-new version, an
 * oversized JSON file and an unsafe attachment name are refused or dropped, and that
 * AttachmentPaths rejects names that leave their folder.
 */
package com.bravarel.maintask

import com.bravarel.maintask.backup.BackupManager
import com.bravarel.maintask.backup.BackupSettings
import com.bravarel.maintask.backup.InvalidBackupException
import com.bravarel.maintask.backup.UnsupportedBackupVersionException
import com.bravarel.maintask.data.AttachmentPaths
import com.bravarel.maintask.data.ChecklistItem
import com.bravarel.maintask.data.TaskHistory
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The backup format, its refusals, and the attachment-name checks that guard extraction. */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    /**
     * A new temporary folder for each test, since JUnit builds a new instance for each test
     * method.
     */
    private val dir: File = Files.createTempDirectory("backup").toFile()

    @Test
    fun anExportReadsBackWhole() {
        // Task 3 carries an attachment and a notify hour, and task 4 is a one-shot, so these
        // optional fields are part of the round trip.
        val tasks = listOf(task("a").copy(id = 3, attachmentFileName = "p.jpg", notifyHour = 8), task("b", type = "ONE_SHOT").copy(id = 4))
        val json = BackupManager.exportToJson(tasks, listOf(TaskHistory(taskId = 3, doneAt = 5L)),
            BackupSettings("CORAIL", 9, "J1", 30, 12, 77L), listOf(ChecklistItem(taskId = 3, label = "x", isChecked = true, position = 0)))
        val zip = File(dir, "b.zip")
        File(dir, "p.jpg").writeText("photo")
        // The photo is stored in the zip under the name p.jpg.
        zip.outputStream().use { BackupManager.writeExportZip(json, listOf("p.jpg" to File(dir, "p.jpg")), it) }
        val data = BackupManager.importFromJson(BackupManager.readImportJson(zip))
        assertEquals(tasks, data.tasks)
        assertEquals(listOf(TaskHistory(taskId = 3, doneAt = 5L)), data.history)
        assertEquals(BackupSettings("CORAIL", 9, "J1", 30, 12, 77L), data.settings)
        assertEquals(listOf(ChecklistItem(taskId = 3, label = "x", isChecked = true, position = 0)), data.checklist)
        val out = File(dir, "out")
        // The wanted set also asks for ../evil, yet only p.jpg is reported as extracted and
        // written.
        assertEquals(setOf("p.jpg"), BackupManager.extractAttachments(zip, setOf("p.jpg", "../evil"), out).extracted)
        assertEquals("photo", File(out, "p.jpg").readText())
    }

    @Test
    fun newerOrForeignFilesAreRefused() {
        assertThrows(UnsupportedBackupVersionException::class.java) { BackupManager.importFromJson("{\"version\":99,\"tasks\":[]}") }
        // One byte over MAX_JSON_BYTES is enough for a refusal, whatever the bytes hold.
        val big = File(dir, "big.json").apply { writeBytes(ByteArray((BackupManager.MAX_JSON_BYTES + 1).toInt())) }
        assertThrows(InvalidBackupException::class.java) { BackupManager.readImportJson(big) }
        // An unsafe attachment name from a backup is dropped.
        val json = "{\"version\":12,\"tasks\":[{\"title\":\"t\",\"intervalDays\":1,\"lastDoneAt\":0,\"iconKey\":\"home\",\"attachmentFileName\":\"../x\"}]}"
        // The task itself is kept; only its unsafe attachment name becomes null.
        assertEquals(null, BackupManager.importFromJson(json).tasks.single().attachmentFileName)
    }

    @Test
    fun attachmentNamesStayInsideTheirFolder() {
        // isSafeName accepts a plain file name and rejects parent references, path separators and
        // .. on its own.
        assertTrue(AttachmentPaths.isSafeName("0b6e-4c.jpg"))
        assertFalse(AttachmentPaths.isSafeName("../a.jpg"))
        assertFalse(AttachmentPaths.isSafeName("a/b.jpg"))
        assertFalse(AttachmentPaths.isSafeName(".."))
        // resolveInside returns the file inside the folder for a safe name and throws
        // IllegalArgumentException for a name that climbs out.
        assertEquals(File(dir, "a.jpg"), AttachmentPaths.resolveInside(dir, "a.jpg"))
        assertThrows(IllegalArgumentException::class.java) { AttachmentPaths.resolveInside(dir, "../a.jpg") }
    }
}

/*
 * Turns the app's tasks, history, checklist items and optional settings into a versioned JSON
 * document and back again, and packs that JSON with attachment files into a ZIP archive. On
 * import, readImportJson takes the JSON from either a ZIP or a plain file, importFromJson parses
 * it, and extractAttachments copies only the attachment names it is asked for into a destination
 * folder. Every read from imported data is capped in size through copyLimited. isOutOfSpace is a
 * separate helper that checks whether a failure came from a full disk or database.
 */
package com.bravarel.maintask.backup

import com.bravarel.maintask.data.AttachmentPaths
import com.bravarel.maintask.data.ChecklistItem
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskHistory
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

object BackupManager {
    /**
     * Written into every export. On import, a higher number is rejected, and a file without a
     * version is read as version 1.
     */
    private const val VERSION = 12
    const val MAX_ARCHIVE_BYTES = 1L * 1024 * 1024 * 1024
    /**
     * Caps backup.json at 20 MiB (20,971,520 bytes), both as a ZIP entry and as a plain file.
     */
    const val MAX_JSON_BYTES = 20L * 1024 * 1024
    /**
     * Per-file and overall caps used by extractAttachments. Any file is also held to whatever
     * remains of the overall quota.
     */
    const val MAX_ATTACHMENT_BYTES = 50L * 1024 * 1024
    const val MAX_TOTAL_ATTACHMENT_BYTES = 500L * 1024 * 1024
    private const val ZIP_ENTRY_JSON = "backup.json"
    private const val ZIP_ENTRY_ATTACHMENTS_DIR = "attachments/"

    /**
     * Builds one JSON object per record with fixed key names that importFromJson reads back. The
     * settings block is left out entirely when settings is null.
     */
    fun exportToJson(
        tasks: List<Task>,
        history: List<TaskHistory>,
        settings: BackupSettings? = null,
        checklist: List<ChecklistItem> = emptyList()
    ): String {
        val tasksArray = JSONArray()
        for (task in tasks) {
            tasksArray.put(JSONObject().apply {
                put("id", task.id)
                put("title", task.title)
                put("intervalDays", task.intervalDays)
                put("lastDoneAt", task.lastDoneAt)
                put("iconKey", task.iconKey)
                put("snoozedUntil", task.snoozedUntil)
                put("note", task.note)
                put("recurrenceType", task.recurrenceType)
                put("weekDays", task.weekDays)
                put("monthDays", task.monthDays)
                put("isDisabled", task.isDisabled)
                put("targetDate", task.targetDate)
                put("notifyHour", task.notifyHour)
                put("notifyAdvance", task.notifyAdvance)
                // The key is written only for a non-null name, because importFromJson turns a
                // missing key into a null attachment.
                if (task.attachmentFileName != null) put("attachmentFileName", task.attachmentFileName)
            })
        }

        val historyArray = JSONArray()
        for (h in history) {
            historyArray.put(JSONObject().apply {
                put("taskId", h.taskId)
                put("doneAt", h.doneAt)
            })
        }

        val checklistArray = JSONArray()
        for (item in checklist) {
            checklistArray.put(JSONObject().apply {
                put("taskId", item.taskId)
                put("label", item.label)
                put("isChecked", item.isChecked)
                put("position", item.position)
            })
        }

        return JSONObject().apply {
            put("version", VERSION)
            put("tasks", tasksArray)
            put("history", historyArray)
            put("checklist", checklistArray)
            if (settings != null) {
                put("settings", JSONObject().apply {
                    put("theme", settings.theme)
                    put("notifyHour", settings.notifyHour)
                    put("notifyAdvance", settings.notifyAdvance)
                    put("retentionDays", settings.retentionDays)
                    // Optional counters are omitted when null, and import maps a missing key back
                    // to null.
                    if (settings.completedCount != null) put("completedCount", settings.completedCount)
                    if (settings.completedSince != null) put("completedSince", settings.completedSince)
                })
            }
        }.toString(2)
    }

    /**
     * The tasks array and each task's title, intervalDays, lastDoneAt and iconKey are required, so
     * getJSONArray, getString, getInt or getLong throws when they are missing. The other fields
     * fall back to defaults, which lets files from older versions still load.
     */
    fun importFromJson(json: String): BackupData {
        val root = JSONObject(json)
        val version = root.optInt("version", 1)
        if (version > VERSION) throw UnsupportedBackupVersionException(version)

        val tasksArray = root.getJSONArray("tasks")
        val tasks = (0 until tasksArray.length()).map { i ->
            val obj = tasksArray.getJSONObject(i)
            Task(
                id = obj.optInt("id", 0),
                title = obj.getString("title"),
                intervalDays = obj.getInt("intervalDays"),
                lastDoneAt = obj.getLong("lastDoneAt"),
                iconKey = obj.getString("iconKey"),
                snoozedUntil = obj.optLong("snoozedUntil", 0L),
                note = obj.optString("note", ""),
                recurrenceType = obj.optString("recurrenceType", "DAYS"),
                weekDays = obj.optInt("weekDays", 0),
                monthDays = obj.optInt("monthDays", 0),
                isDisabled = obj.optBoolean("isDisabled", false),
                targetDate = obj.optLong("targetDate", 0L),
                notifyHour = obj.optInt("notifyHour", -1),
                notifyAdvance = obj.optString("notifyAdvance", ""),
                attachmentFileName = if (obj.has("attachmentFileName")) {
                    // Un backup importé n'est pas digne de confiance : on ne
                    // garde que des noms sûrs, sinon un fichier extrait pourrait
                    // atterrir hors du dossier pièces jointes.
                    obj.getString("attachmentFileName").takeIf { AttachmentPaths.isSafeName(it) }
                } else null
            )
        }

        // History and checklist may be absent, for example in older files, and then become empty
        // lists instead of failing.
        val historyArray = root.optJSONArray("history")
        val history = if (historyArray != null) {
            (0 until historyArray.length()).map { i ->
                val obj = historyArray.getJSONObject(i)
                TaskHistory(
                    taskId = obj.getInt("taskId"),
                    doneAt = obj.getLong("doneAt")
                )
            }
        } else emptyList()

        val settingsObj = root.optJSONObject("settings")
        // With no settings object the result is null. Otherwise each missing field takes a
        // default, such as notifyHour 11, notifyAdvance "J3" and retentionDays 7.
        val settings = settingsObj?.let {
            BackupSettings(
                theme = it.optString("theme", ""),
                notifyHour = it.optInt("notifyHour", 11),
                notifyAdvance = it.optString("notifyAdvance", "J3"),
                retentionDays = it.optInt("retentionDays", 7),
                completedCount = if (it.has("completedCount")) it.getInt("completedCount") else null,
                completedSince = if (it.has("completedSince")) it.getLong("completedSince") else null
            )
        }

        val checklistArray = root.optJSONArray("checklist")
        val checklist = if (checklistArray != null) {
            (0 until checklistArray.length()).map { i ->
                val obj = checklistArray.getJSONObject(i)
                ChecklistItem(
                    taskId = obj.getInt("taskId"),
                    label = obj.getString("label"),
                    isChecked = obj.optBoolean("isChecked", false),
                    position = obj.optInt("position", 0)
                )
            }
        } else emptyList()

        return BackupData(tasks, history, settings, checklist)
    }

    // Archive : backup.json puis les pièces jointes sous attachments/.
    // Les noms en double sont ignorés, les fichiers absents sautés.
    fun writeExportZip(json: String, attachments: List<Pair<String, File>>, out: OutputStream) {
        // use closes the ZipOutputStream, which also closes the caller's stream out.
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry(ZIP_ENTRY_JSON))
            zip.write(json.toByteArray(Charsets.UTF_8))
            zip.closeEntry()
            // When two pairs share a stored name, only the first is written, so the archive never
            // holds two entries with the same path.
            for ((storedName, file) in attachments.distinctBy { it.first }) {
                if (!file.exists()) continue
                zip.putNextEntry(ZipEntry(ZIP_ENTRY_ATTACHMENTS_DIR + storedName))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
    }

    // Détecte un ZIP par sa signature « PK » plutôt que par l'extension.
    fun isZipFile(file: File): Boolean =
        file.inputStream().use { input ->
            val magic = ByteArray(2)
            // A file shorter than two bytes makes read return less than 2, so it counts as not a
            // ZIP instead of failing.
            input.read(magic) == 2 && magic[0] == 'P'.code.toByte() && magic[1] == 'K'.code.toByte()
        }

    /**
     * Returns the text of backup.json from a ZIP, or the whole file otherwise. Both paths enforce
     * MAX_JSON_BYTES.
     */
    fun readImportJson(file: File): String =
        if (isZipFile(file)) {
            ZipFile(file).use { zip ->
                val entry = zip.getEntry(ZIP_ENTRY_JSON)
                    ?: throw InvalidBackupException("backup.json manquant dans l'archive")
                zip.getInputStream(entry).use {
                    val buffer = ByteArrayOutputStream()
                    // Counts the bytes actually decompressed while reading, rather than relying on
                    // the size the entry declares.
                    copyLimited(it, buffer, MAX_JSON_BYTES)
                    buffer.toString(Charsets.UTF_8.name())
                }
            }
        } else {
            // For a plain file, the size is checked on disk before anything is read into memory.
            if (file.length() > MAX_JSON_BYTES) throw InvalidBackupException("Fichier trop volumineux")
            file.readText()
        }

    /**
     * N'extrait que les pièces jointes demandées, dans destDir. Les entrées
     * manquantes, les dossiers et les noms non sûrs sont ignorés ; en cas
     * d'erreur, les fichiers créés par cet appel sont supprimés.
     */
    fun extractAttachments(
        archive: File,
        wanted: Set<String>,
        destDir: File,
        maxFileBytes: Long = MAX_ATTACHMENT_BYTES,
        maxTotalBytes: Long = MAX_TOTAL_ATTACHMENT_BYTES
    ): ExtractResult {
        // Returns before creating destDir when nothing is wanted or the file is not a ZIP.
        if (wanted.isEmpty() || !isZipFile(archive)) return ExtractResult(emptySet(), emptyList())
        destDir.mkdirs()
        val extracted = mutableSetOf<String>()
        val written = mutableListOf<File>()
        try {
            ZipFile(archive).use { zip ->
                var totalExtracted = 0L
                // Names that AttachmentPaths.isSafeName rejects are dropped before any entry
                // lookup or path resolution.
                for (name in wanted.filter { AttachmentPaths.isSafeName(it) }) {
                    val entry = zip.getEntry(ZIP_ENTRY_ATTACHMENTS_DIR + name) ?: continue
                    if (entry.isDirectory) continue
                    val target = AttachmentPaths.resolveInside(destDir, name)
                    // The data goes into "<name>.part" first and is then moved over the target, so
                    // an aborted copy never leaves a truncated file under the final name.
                    val temporary = AttachmentPaths.resolveInside(destDir, "$name.part")
                    // Only files that did not exist before this call are recorded in written. A
                    // rollback therefore deletes new files, not ones that were already there.
                    val existedBefore = target.exists()
                    try {
                        zip.getInputStream(entry).use { input ->
                            temporary.outputStream().use { output ->
                                val quota = minOf(maxFileBytes, maxTotalBytes - totalExtracted)
                                totalExtracted += copyLimited(input, output, quota)
                            }
                        }
                        Files.move(
                            temporary.toPath(),
                            target.toPath(),
                            StandardCopyOption.REPLACE_EXISTING
                        )
                    } finally {
                        // Runs on success too. After a successful move the .part file no longer
                        // exists, so this only cleans up after a failure.
                        temporary.delete()
                    }
                    extracted.add(name)
                    if (!existedBefore) written += target
                }
            }
        } catch (e: Exception) {
            // Any failure, including a quota breach, removes the files this call created and then
            // rethrows the same exception.
            written.forEach(File::delete)
            throw e
        }
        return ExtractResult(extracted, written)
    }

    /**
     * Follows the cause chain, stopping after 10 throwables so a looping chain cannot run forever.
     * It matches message text from the file system and from SQLite that signals a full disk. A
     * throwable with a null message counts as an empty string.
     */
    fun isOutOfSpace(error: Throwable): Boolean =
        generateSequence(error) { it.cause }
            .take(10)
            .any { throwable ->
                throwable.message.orEmpty().let { message ->
                    message.contains("ENOSPC") ||
                        message.contains("No space left", ignoreCase = true) ||
                        message.contains("SQLITE_FULL") ||
                        message.contains("disk is full", ignoreCase = true)
                }
            }

    /**
     * Copies in 16 KiB chunks and returns the number of bytes copied. The check runs before each
     * write, so the chunk that crosses the limit is never written. Example: with a limit of
     * 20,000, the first 16,384 bytes are written, and the next read brings the total to 32,768,
     * which throws. A total exactly equal to the limit is allowed.
     */
    fun copyLimited(input: InputStream, out: OutputStream, limit: Long): Long {
        val buffer = ByteArray(16 * 1024)
        var total = 0L
        while (true) {
            val read = input.read(buffer)
            if (read < 0) return total
            total += read
            if (total > limit) throw InvalidBackupException("Fichier trop volumineux")
            out.write(buffer, 0, read)
        }
    }
}

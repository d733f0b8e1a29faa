package com.bravarel.maintask.data

import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.min
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Transfert d'une tâche sous forme de chaîne texte.
 *
 * On transporte la « configuration » d'une tâche (titre, note, éléments, rotation, échéance,
 * notifications, icône, photo) encodée en JSON dans une chaîne courte préfixée [PREFIX].
 * Le JSON est compact : clés courtes et échéances stockées en jours civils.
 * L'historique des réalisations n'est pas transporté.
 *
 * Le format est versionné ([FORMAT]) : un code produit par un format *plus récent* est refusé
 * ([Result.TooNew]) plutôt que décodé de travers. Chaque champ optionnel n'est écrit que s'il a
 * une valeur.
 */
object TaskTransfer {
    /** Version du format de code. */
    const val FORMAT = 1

    /** Préfixe identifiant un code de transfert. */
    const val PREFIX = "MAINTASK:"

    // Bornes sur les champs transportés.
    private const val MAX_TITLE = 200
    private const val MAX_NOTE = 5_000
    private const val MAX_LABEL = 200
    private const val MAX_ITEMS = 200

    private val RECURRENCES = setOf("ONE_SHOT", "DAYS", "WEEKLY", "MONTHLY")
    private val ADVANCE = Regex("^J\\d{1,2}$")

    /** Sérialise une tâche et ses éléments en chaîne de code. */
    fun encode(
        task: Task,
        items: List<DraftItem>,
        appVersion: String,
        photoAspect: Float?,
        zone: ZoneId = ZoneId.systemDefault(),
    ): String {
        val json = JSONObject()
        json.put("f", FORMAT)
        json.put("a", appVersion)
        json.put("t", task.title)
        if (task.note.isNotBlank()) json.put("n", task.note)
        if (items.isNotEmpty()) {
            val arr = JSONArray()
            // Each item is stored as a pair [label, 0|1].
            items.forEach { arr.put(JSONArray().put(it.label).put(if (it.checked) 1 else 0)) }
            json.put("i", arr)
        }
        json.put("c", task.iconKey)
        json.put("r", task.recurrenceType)
        when (task.recurrenceType) {
            "DAYS" -> json.put("d", task.intervalDays)
            "WEEKLY" -> json.put("w", task.weekDays)
            "MONTHLY" -> json.put("m", task.monthDays)
            // ONE_SHOT : rien à ajouter.
        }
        // Échéance : ONE_SHOT → date figée ; sinon → prochaine échéance.
        val dueMillis =
            when {
                task.recurrenceType == "ONE_SHOT" -> task.targetDate
                else -> getNextDueAt(task)
            }
        // A value of zero or less writes no "due", and decoding then yields 0L.
        if (dueMillis > 0L) {
            // Only the civil date in [zone] is written, so the time of day is lost. The decoder
            // maps it back to 00:00 in its own zone.
            json.put("due", DateLogic.localDate(dueMillis, zone).toString())
        }
        if (task.notifyHour != -1) json.put("h", task.notifyHour)
        if (task.notifyAdvance.isNotEmpty()) json.put("v", task.notifyAdvance)
        if (photoAspect != null && photoAspect > 0f) {
            json.put("p", 1)
            // The aspect is sent as an integer times 1000: 1.3333 becomes 1333, and decoding gives
            // back 1.333.
            json.put("pa", (photoAspect * 1000).roundToInt())
        }
        return PREFIX + json
    }

    /** Vrai si le texte commence (espaces initiaux ignorés) par [PREFIX]. */
    fun isTransfer(text: String?): Boolean = text?.trimStart()?.startsWith(PREFIX) == true

    /** Résultat d'un décodage : brouillon prêt à ouvrir, format trop récent, ou code invalide. */
    sealed interface Result {
        data class Ok(val draft: TaskDraft) : Result

        data class TooNew(val appVersion: String) : Result

        data object Invalid : Result
    }

    /**
     * Désérialise [text] en [TaskDraft]. [currentFormat] est surchargeable pour tester la branche
     * « format trop récent » sans dépendre de la valeur de production.
     */
    fun decode(
        text: String?,
        zone: ZoneId = ZoneId.systemDefault(),
        currentFormat: Int = FORMAT,
    ): Result {
        if (!isTransfer(text)) return Result.Invalid
        val json: JSONObject =
            try {
                // isTransfer is false for null, so text is not null here. Surrounding spaces and
                // the prefix are removed before the JSON is parsed.
                JSONObject(text!!.trimStart().removePrefix(PREFIX))
            } catch (_: Exception) {
                return Result.Invalid
            }

        val f = json.optInt("f", 0)
        // A missing, zero or negative "f" makes the code invalid.
        if (f <= 0) return Result.Invalid
        // This runs before any field check, so a newer code reports TooNew instead of Invalid even
        // when its fields would not parse here. A missing "a" gives "?".
        if (f > currentFormat) return Result.TooNew(json.optString("a", "?"))

        // --- Récurrence et ses paramètres ---
        val recurrence = json.optString("r", "")
        if (recurrence !in RECURRENCES) return Result.Invalid
        val intervalDays = json.optInt("d", 0)
        // DAYS needs a positive interval. Other types ignore "d" and get 0.
        if (recurrence == "DAYS" && intervalDays <= 0) return Result.Invalid
        // Bit 0 is cleared, so only bits 1 to 7 are kept; for example 127 becomes 126. Any "w" is
        // ignored unless the type is WEEKLY.
        val weekDays = if (recurrence == "WEEKLY") json.optInt("w", 0) and 0xFE else 0
        val monthDays = if (recurrence == "MONTHLY") json.optInt("m", 0) else 0

        // --- Éléments (bornés, labels vides écartés) ---
        val items = mutableListOf<DraftItem>()
        json.optJSONArray("i")?.let { arr ->
            for (i in 0 until min(arr.length(), MAX_ITEMS)) {
                val entry = arr.optJSONArray(i) ?: continue
                val label = entry.optString(0, "").trim().take(MAX_LABEL)
                // An item is checked only when its second value is exactly 1.
                if (label.isNotEmpty()) items.add(DraftItem(label, entry.optInt(1, 0) == 1))
            }
        }

        // --- Échéance : date civile ramenée à 00:00 dans [zone] ---
        val dueText = json.optString("due", "")
        var targetDate =
            if (dueText.isEmpty()) {
                0L
            } else {
                try {
                    LocalDate.parse(dueText).atStartOfDay(zone).toInstant().toEpochMilli()
                } catch (_: Exception) {
                    0L // date illisible : champ ignoré, le reste du code reste importable
                }
            }

        // The title is trimmed before it is cut to length, but the note is not trimmed.
        val title = json.optString("t", "").trim().take(MAX_TITLE)
        val note = json.optString("n", "").take(MAX_NOTE)
        // An empty icon key becomes null.
        val iconKey = json.optString("c", "").takeIf { it.isNotEmpty() }

        val rawHour = json.optInt("h", -1)
        val notifyHour = if (rawHour in 0..23) rawHour else -1 // hors 0..23 → -1

        val rawAdvance = json.optString("v", "")
        // Accepts "J" followed by one or two digits, such as "J3". Anything else becomes empty.
        val notifyAdvance = if (ADVANCE.matches(rawAdvance)) rawAdvance else ""

        val hasPhoto = json.optInt("p", 0) == 1
        val rawAspect = json.optInt("pa", 0)
        // Only 100..10000 is accepted; 1500 gives 1.5, while 50 or a missing value gives 0.
        val photoAspect = if (rawAspect in 100..10_000) rawAspect / 1000f else 0f // [0.1, 10] sinon ignoré

        return Result.Ok(
            TaskDraft(
                title = title,
                note = note,
                items = items,
                iconKey = iconKey,
                recurrenceType = recurrence,
                intervalDays = if (recurrence == "DAYS") intervalDays else 0,
                weekDays = weekDays,
                monthDays = monthDays,
                dueAt = targetDate,
                notifyHour = notifyHour,
                notifyAdvance = notifyAdvance,
                photoExpected = hasPhoto,
                photoAspect = photoAspect,
                senderOutdated = f < currentFormat, // code d'un format plus ancien que le récepteur
            ),
        )
    }

    /**
     * Dernière réalisation à poser selon le type de rotation et l'échéance du premier passage :
     *  - DAYS                  → first − intervalle
     *  - WEEKLY sans jours     → first − 7 jours
     *  - MONTHLY sans jours    → first − 30 jours
     *  - autre                 → la veille de first
     */
    fun lastDoneForFirstDue(
        recurrenceType: String,
        intervalDays: Int,
        weekDays: Int,
        monthDays: Int,
        firstDue: Long,
    ): Long =
        when {
            // For example, an interval of 3 and a first due date on day 10 gives day 7.
            recurrenceType == "DAYS" -> DateLogic.addCalendarDays(firstDue, -intervalDays)
            recurrenceType == "WEEKLY" && weekDays == 0 -> DateLogic.addCalendarDays(firstDue, -7)
            recurrenceType == "MONTHLY" && monthDays == 0 -> DateLogic.addCalendarDays(firstDue, -30)
            else -> DateLogic.addCalendarDays(firstDue, -1)
        }
}

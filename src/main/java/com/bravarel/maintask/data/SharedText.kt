package com.bravarel.maintask.data

// Layout of a shared list:
//  - the title is written on the first line ;
//  - the note follows ;
//  - checklist items are each on one line, prefixed with a mark followed by a space ;
//  - an optional info line (recurrence / due date) comes at the end.

private const val CHECKED_MARK = "✓"
/**
 * This mark is also in UNCHECKED, so formatted items parse back with their state.
 */
private const val UNCHECKED_MARK = "-"

/**
 * Reading and writing of the shared text: receiving a share goes through [parse];
 * sending one uses [format].
 */
object SharedText {
    const val DATE_MARK = "📅"
    const val MAX_TITLE = 100
    const val RECURRENCE_MARK = "🔁"

    // Checked / unchecked markers understood when receiving, sorted longest first
    // (a mark must never be read as the prefix of a longer one).
    private val CHECKED = listOf("- [x]", "- [X]", "* [x]", "* [X]", "[x]", "[X]", "✓", "✔", "☑", "☒", "✅")
    private val UNCHECKED = listOf("- [ ]", "* [ ]", "[ ]", "-", "–", "—", "•", "*", "☐", "□", "▢", "◻")
    /**
     * The sort is stable, so markers of equal length keep their list order.
     */
    private val MARKERS: List<Pair<String, Boolean>> =
        (CHECKED.map { it to true } + UNCHECKED.map { it to false })
            .sortedByDescending { it.first.length }

    /** Understands a checklist line. Returns null if it is not a checklist item. */
    fun parseItem(line: String): DraftItem? {
        val s = line.trimStart()
        for ((marker, checked) in MARKERS) {
            // A marker must be followed by whitespace or end the line, so "-5 degrees" stays text.
            if (s.startsWith(marker) && (s.length == marker.length || s[marker.length].isWhitespace())) {
                val label = s.substring(marker.length).trim()
                if (label.isNotEmpty()) return DraftItem(label, checked)
                // An empty label stops the search. Otherwise "- [ ]" alone would match the shorter
                // "-" and yield "[ ]" as an item.
                break
            }
        }
        return null
    }

    /** Removes a leading checklist marker (`- [ ]`, `✓`, `•`…), keeping the text. */
    fun stripItemMarker(line: String): String = parseItem(line)?.label ?: line.trim()

    // Indicative lines produced for display from recurrence / date: they are not item
    // text, nor note or title, so when parsing we simply drop them rather than pollute
    // the note.
    private fun isInfoLine(line: String): Boolean {
        val s = line.trimStart()
        return s.startsWith(RECURRENCE_MARK) || s.startsWith(DATE_MARK)
    }

    // Shortens a too-long title at a word boundary when one falls in its second half,
    // marking the cut with an ellipsis.
    private fun cutTitle(title: String): String {
        if (title.length <= MAX_TITLE) return title
        val cut = title.take(MAX_TITLE)
        val lastSpace = cut.lastIndexOf(' ')
        // For example, with a last space at index 80, the title becomes 80 characters plus "…".
        // Without a space from index 50 onward, it is cut hard at 100, giving 101 characters.
        val head = if (lastSpace >= MAX_TITLE / 2) cut.take(lastSpace) else cut
        return head.trimEnd() + "…"
    }

    /**
     * Builds a draft from shared text: the first non-blank line is the title (unless
     * [subject] gives one), the following lines are each sorted into place (note,
     * checklist items). A line that matches a checklist marker creates an item,
     * whoever wrote it. A too-long title is shortened and kept whole in the note.
     */
    fun parse(text: String, subject: String? = null): TaskDraft {
        // Normalises CRLF and lone CR so the line split works for any platform.
        val lines = text.replace("\r\n", "\n").replace('\r', '\n').split('\n')

        val nonEmpty = lines.indexOfFirst { it.isNotBlank() }
        var title = ""
        var body = lines

        val hintedSubject = subject?.trim().orEmpty()
        if (hintedSubject.isNotEmpty()) {
            title = hintedSubject
            // Avoid duplicating the subject if the text repeats it on its first line.
            if (nonEmpty >= 0 && lines[nonEmpty].trim() == hintedSubject) {
                // Otherwise the body keeps every line, including the first.
                body = lines.drop(nonEmpty + 1)
            }
        } else if (nonEmpty >= 0 && parseItem(lines[nonEmpty]) == null && !isInfoLine(lines[nonEmpty])) {
            title = lines[nonEmpty].trim()
            body = lines.drop(nonEmpty + 1)
        }

        val note = mutableListOf<String>()
        // The full title is added first, so it heads the note.
        if (title.length > MAX_TITLE) { note.add(title); title = cutTitle(title) }
        val items = mutableListOf<DraftItem>()
        for (line in body) {
            // Info lines are dropped wherever they appear, not only at the end.
            if (isInfoLine(line)) continue
            val item = parseItem(line)
            // Only trailing space is removed, so indentation in note lines survives.
            if (item != null) items.add(item) else note.add(line.trimEnd())
        }

        return TaskDraft(
            title = title,
            // Trimming ends only: blank lines between paragraphs are kept.
            note = note.dropWhile { it.isBlank() }.dropLastWhile { it.isBlank() }.joinToString("\n"),
            items = items,
        )
    }

    /**
     * Builds the text that is shared: a title line, the optional note, then the
     * checklist items (with ✓ / - marks). The [infoLine] (recurrence / due date) is
     * appended at the end, after the items.
     */
    fun format(title: String, note: String, items: List<DraftItem>, infoLine: String? = null): String =
        buildList {
            add(title.trim())
            // A note line beginning with a marker and a space is read back as an item by parse.
            if (note.isNotBlank()) add(note.trim())
            items.forEach { add((if (it.checked) CHECKED_MARK else UNCHECKED_MARK) + " " + it.label) }
            if (infoLine != null) add(infoLine)
        }.joinToString("\n")
}

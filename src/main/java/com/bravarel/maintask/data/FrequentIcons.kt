package com.bravarel.maintask.data

object FrequentIcons {

    // Nombre maximal d'icônes fréquentes affichées.
    const val MAX_SHOWN = 3
    // Au moins deux usages pour qu'une icône compte comme fréquente.
    const val MIN_USES = 2
    const val HISTORY_SIZE = 20

    /** Ajoute une utilisation à l'historique, borné à HISTORY_SIZE. */
    fun record(history: List<String>, iconKey: String): List<String> =
        (history + iconKey).takeLast(HISTORY_SIZE)

    /** Graine depuis les tâches existantes, triées par id, clés vides ignorées. */
    fun seedFrom(tasks: List<Task>): List<String> =
        tasks.sortedBy { it.id }
            .map { it.iconKey }
            .filter { it.isNotEmpty() }
            .takeLast(HISTORY_SIZE)

    /**
     * Les icônes fréquentes (au plus MAX_SHOWN), choisies par fréquence puis
     * fraîcheur. Ne contient jamais de clé hors [gridOrder]. Rangées ensuite
     * dans l'ordre de la grille.
     */
    fun frequent(history: List<String>, gridOrder: List<String>): List<String> {
        val counts = history.groupingBy { it }.eachCount()
        // associate keeps the last pair per key, so each value is the most recent index of that
        // icon in the history.
        val lastUse = history.withIndex().associate { it.value to it.index }
        // Example: history [a, b, a, c, c] gives a and c two uses each. c was used later (index 4
        // vs 2), so it ranks first, then the grid order decides the display order.
        return counts.keys
            .filter { counts.getValue(it) >= MIN_USES && it in gridOrder }
            .sortedWith(
                compareByDescending<String> { counts.getValue(it) }
                    .thenByDescending { lastUse.getValue(it) },
            )
            .take(MAX_SHOWN)
            .sortedBy { gridOrder.indexOf(it) }
    }
}

package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

/**
 * Shared logic for the category filter: which categories it lists ([usedCategories])
 * and whether it is shown at all ([shouldShow]).
 */
object CategoryFilterRules {
    /** Number of categories that must each hold at least [MIN_TASKS_PER_CATEGORY] tasks. */
    const val MIN_CATEGORIES = 3

    /** Total number of tasks that is enough on its own, provided there are at least 2 categories. */
    const val MIN_TOTAL_TASKS = 12

    /** A category counts toward [MIN_CATEGORIES] once it groups this many tasks. */
    const val MIN_TASKS_PER_CATEGORY = 3

    /**
     * Used categories in [order] (the stored, user-arranged order), filtered to the
     * categories present in [tasks].
     */
    fun usedCategories(tasks: List<Task>, order: List<String>): List<String> {
        val used = tasks.mapTo(HashSet()) { it.iconKey }
        // Output follows order: a category found in tasks but absent from order is dropped, and an
        // entry repeated in order is repeated here.
        return order.filter { it in used }
    }

    /**
     * True when the filter should be shown for this library.
     *
     * 1. There must be at least 2 categories at all (a 0/1-category library has nothing to
     *    split).
     * 2. …and EITHER [MIN_CATEGORIES] categories each hold at least [MIN_TASKS_PER_CATEGORY]
     *    tasks, OR the library holds at least [MIN_TOTAL_TASKS] tasks.
     */
    fun shouldShow(tasks: List<Task>): Boolean {
        val byCategory = tasks.groupingBy { it.iconKey }.eachCount()
        // Counts of 3, 3 and 3 (nine tasks) already pass, while 10 and 1 do not.
        val rich = byCategory.values.count { it >= MIN_TASKS_PER_CATEGORY } >= MIN_CATEGORIES
        val deepUniform = tasks.size >= MIN_TOTAL_TASKS
        // Empty or single-category lists stay hidden even with 12 or more tasks.
        return byCategory.size >= 2 && (rich || deepUniform)
    }
}

/*
 * Brings a pending task into view over several runs. Each run clears at most one filter that hides
 * the task and returns, relying on a later run after the list updates. Once nothing hides the
 * task, it scrolls if needed and starts a highlight. The pending id is cleared when the task is
 * gone, has no list index, or has been revealed.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskRules
import com.bravarel.maintask.viewmodel.TaskViewModel

private suspend fun MainScreenRevealTask(
    tasks: List<Task>?,
    viewModel: TaskViewModel,
    checklistLabels: Map<Int, List<String>>,
    sections: TaskListSections,
    listState: LazyListState,
    seasonalFx: SeasonalFx,
    pendingRevealId: MutableState<Int?>,
    selectedCategory: State<String?>,
    todayFilter: State<Boolean>,
    searchQuery: MutableState<String>,
    searchActive: MutableState<Boolean>,
    highlightedTaskId: MutableState<Int?>,
    highlightRun: MutableIntState
) {
    val targetId = pendingRevealId.value ?: return
    val target = (tasks ?: emptyList()).firstOrNull { it.id == targetId }
    // A task no longer in the list drops the reveal request.
    if (target == null) { pendingRevealId.value = null; return }
    // Clear whichever filter still hides the task.
    if (selectedCategory.value != null && target.iconKey != selectedCategory.value) {
        viewModel.setCategoryFilter(null); return
    }
    if (todayFilter.value &&
        !TaskRules.isDueToday(target, System.currentTimeMillis())
    ) { viewModel.setTodayFilter(false); return }
    if (!TaskListSections.matchesSearch(target, searchQuery.value, checklistLabels)) {
        searchQuery.value = ""; searchActive.value = false; return
    }
    val itemIndex = sections.indexOf(targetId)
    if (itemIndex == null) { pendingRevealId.value = null; return }
    // Animate one prior item in only when the task isn't already visible.
    val info = listState.layoutInfo.visibleItemsInfo.firstOrNull {
        it.key == targetId
    }
    val viewport = listState.layoutInfo
    // Visible means the item lies fully inside the viewport, not just partly shown.
    val isVisible = info != null &&
        info.offset >= viewport.viewportStartOffset &&
        info.offset + info.size <= viewport.viewportEndOffset
    if (!isVisible) {
        // Targeting the item before keeps one row above the task, so index 3 scrolls to 2, and
        // index 0 stays 0.
        listState.animateScrollToItem((itemIndex - 1).coerceAtLeast(0))
    }
    // Highlight the task unless the convoy is playing for it.
    if (seasonalFx.convoyTask != targetId) {
        highlightedTaskId.value = targetId
        // Bumping the counter restarts the highlight even when the same id is highlighted again.
        highlightRun.intValue += 1
    }
    pendingRevealId.value = null
}

/*
 * Captures one task, its checklist ids, callbacks and the shared highlight state, then draws a
 * non-swipeable TaskCard when invoked from composition.
 */
package com.bravarel.maintask.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.bravarel.maintask.data.Task

/**
 * Renders [task]'s non-swipeable card.
 */
internal class PlainTaskCardSlot(
  private val checklistTaskIds: Set<Int>,
  private val task: Task,
  private val markDoneWithUndo: (Task) -> Unit,
  private val onEditTask: (Int) -> Unit,
  private val editFromIcon: (Task) -> Unit,
  private val highlightedTaskIdState: MutableState<Int?>,
) {
  @Composable
  operator fun invoke() {
    // Highlight holds only while the shared state equals this task's id, so a null state
    // highlights nothing.
    TaskCard(
      task = task,
      onMarkDone = { markDoneWithUndo(task) },
      onEditTask = { onEditTask(task.id) },
      shareUrl = null,
      hasChecklist = task.id in checklistTaskIds,
      isHighlighted = highlightedTaskIdState.value == task.id,
      onEditCategory = { editFromIcon(task) },
    )
  }
}

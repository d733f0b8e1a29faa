package com.bravarel.maintask

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule

/** Waits until a node shows [text] (a part of it). */
fun ComposeTestRule.waitForText(text: String) =
    waitUntil(5_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForNoText(text: String) =
    waitUntil(5_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

package com.example.irealitka.testing

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule

/**
 * Waits up to 5 s until a node matching [m] is shown, or with [present] false, until none is: the
 * app reads DataStore and Room off the main thread, so the screen catches up a moment later.
 */
fun ComposeTestRule.waitFor(m: SemanticsMatcher, present: Boolean = true) =
    waitUntil(5000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() == present }

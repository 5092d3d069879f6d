/*
 * Starts MainActivity under Robolectric and checks the first screen and navigation. One test logs
 * out first, expects the SyncData unique work to be enqueued once and sees the login screen. The
 * other saves a logged-in state, sees the publish screen, opens the settings from the bottom bar
 * and returns with the back button.
 */
package com.example.irealitka

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.example.irealitka.testing.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<IRealitkaApp>()

    @Test
    fun startSchedulesSyncAndShowsLogin() {
        // Login state is saved before the activity is built, so the activity reads it when it
        // starts.
        runBlocking { app.userPreferences.logout() }
        // The application exists before the test runs, so the work is already queued before any
        // activity starts. Exactly one entry means it is not queued twice.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("SyncData").get().size)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.waitFor(hasText("Přihlášení"))
        compose.onNodeWithText("Přihlášení").assertIsDisplayed()
        compose.onNodeWithText("Objekty").assertDoesNotExist()
    }

    @Test
    fun loggedInStartShowsObjektyAndBottomBarReachesSettingsAndBack() {
        runBlocking { app.userPreferences.saveLoginState(true, "a@b.cz", false) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.waitFor(hasText("Publikovat"))
        compose.onNodeWithText("Publikovat").assertIsDisplayed()
        compose.onNodeWithText("Nastavení").performClick()
        compose.waitFor(hasText("Konfigurace MySQL"))
        compose.onNodeWithText("Konfigurace MySQL").assertIsDisplayed()
        compose.onNodeWithContentDescription("Zpět").performClick()
        // After Zpět, the settings screen must be gone before the check that follows.
        compose.waitFor(hasText("Konfigurace MySQL"), false)
        compose.onNodeWithText("Konfigurace MySQL").assertDoesNotExist()
        // Back returns to the logged-in screens, not to the login.
        compose.onNodeWithText("Přihlášení").assertDoesNotExist()
    }
}

/*
 * Drives the app's Compose screens under Robolectric by launching MainActivity and acting on
 * visible Czech texts and content descriptions. setUp empties the DataStore and installs a fresh
 * test WorkManager, so each test starts logged out with no queued work. Anything a test needs,
 * such as a login state or an agent, must be stored before start() launches the activity. The
 * helpers wrap the compose rule, and syncs() counts work tagged with SyncWorker's class name so
 * tests can match it against their saves and deletions.
 */
package com.example.irealitka.ui

import android.Manifest
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import coil.Coil
import coil.ImageLoader
import coil.intercept.Interceptor
import com.example.irealitka.IRealitkaApp
import com.example.irealitka.MainActivity
import com.example.irealitka.data.local.entity.AgentEntity
import com.example.irealitka.preferences.dataStore
import com.example.irealitka.testing.waitFor
import com.example.irealitka.ui.property.PropertyAddEditScreen
import com.example.irealitka.ui.property.PropertyAddEditViewModel
import com.example.irealitka.worker.SyncWorker
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<IRealitkaApp>()

    @Before
    fun setUp() {
        // The DataStore instance outlives each test's application: start logged out with nothing stored.
        runBlocking { app.dataStore.edit { it.clear() } }
        // A new test WorkManager per test makes syncs() count only this test's work, and the
        // SynchronousExecutor runs work on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    private var activity: ActivityController<MainActivity>? = null
    private fun start(shown: String) {
        // The awaited text matters because which screen appears first depends on the login state,
        // which is read asynchronously after launch.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor(shown)
    }
    /**
     * Must run before start(), otherwise the app opens on the login screen.
     */
    private fun loggedIn() = runBlocking { app.userPreferences.saveLoginState(true, "a@b.cz", false) }
    /**
     * get() blocks on the future, and work counts whatever its state, so syncs that already ran
     * still add to the total.
     */
    private fun syncs() = WorkManager.getInstance(app).getWorkInfosByTag(SyncWorker::class.java.name).get().size
    private fun text(t: String) = compose.onNodeWithText(t)
    /**
     * performScrollTo fails when the node has no scrollable ancestor; runCatching drops that
     * failure so the helper also serves buttons outside scrolling content.
     */
    private fun click(t: String) = text(t).apply { runCatching { performScrollTo() } }.performClick()
    private fun desc(d: String) = compose.onNodeWithContentDescription(d)
    private fun waitFor(m: SemanticsMatcher, present: Boolean = true) = compose.waitFor(m, present)
    private fun waitFor(t: String) = waitFor(hasText(t))
    /** Saves the open form and waits for the list with the add button [fab] and for the form to be gone. */
    private fun save(fab: String) = click("Uložit").also { waitFor(hasContentDescription(fab)); waitFor(hasText("Uložit"), false) }
    /**
     * The field is found by its label, and performTextReplacement overwrites the whole content, so
     * typing into a prefilled field replaces its text.
     */
    private fun type(field: String, value: String) = text(field).performScrollTo().performTextReplacement(value)

    /**
     * Logs in with whatever the form holds and logs out again. It then destroys the activity and
     * launches a new one, so later assertions see only what was persisted.
     */
    private fun loginLogoutAndRestart() {
        click("Přihlásit")
        waitFor(hasContentDescription("Přidat objekt"))
        desc("Odhlásit").performClick()
        waitFor("Přihlášení")
        activity!!.pause().stop().destroy()
        start("Přihlášení")
    }

    @Test
    fun loginChecksEmailRemembersItAndOffersBiometrics() {
        start("Přihlášení")
        // A malformed address keeps the login screen with a validation message. There is no
        // biometric button yet, since no biometric login has been stored.
        type("E-mail", "spatny-email")
        click("Přihlásit")
        text("Zadejte prosím platnou e-mailovou adresu.").assertIsDisplayed()
        text("Heslo").assertIsDisplayed()
        text("Přihlásit biometricky").assertDoesNotExist()

        // Logged in with remember me, out again, and a new start: the e-mail is prefilled.
        type("E-mail", "jan@firma.cz")
        click("Zapamatovat si mě")
        loginLogoutAndRestart()
        waitFor("jan@firma.cz")
        text("jan@firma.cz").assertIsDisplayed()
        text("Zapamatovat si mě").assertIsOn()

        // Without remember me no e-mail is kept; the biometric flag is stored with the login.
        click("Zapamatovat si mě")
        click("Přihlášení otiskem prstu")
        loginLogoutAndRestart()
        waitFor("Přihlásit biometricky")
        text("jan@firma.cz").assertDoesNotExist()
        text("Zapamatovat si mě").assertIsOff()
        // Only checks that androidx.biometric attached its prompt fragment under its tag while the
        // login screen is still shown.
        click("Přihlásit biometricky")
        compose.waitForIdle()
        assertNotNull(activity!!.get().supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment"))
        text("Přihlášení").assertIsDisplayed()
    }

    @Test
    fun propertiesAreAddedEditedAndEachSaveQueuesSync() {
        loggedIn()
        runBlocking { app.agentRepository.insertAgent(AgentEntity(name = "Eva Malá", email = "eva@x.cz", phone = "1", bio = "")) }
        start("Objekty")
        desc("Přidat objekt").performClick()
        // Save stays disabled both when empty and with only an address, so the price is required
        // too; the second property below is saved without an agent.
        text("Uložit").assertIsNotEnabled()
        type("Adresa", "Dlouhá 1")
        text("Uložit").assertIsNotEnabled()
        type("Cena (pro investory)", "2500000")
        click("Vyberte makléře")
        click("Eva Malá")
        save("Přidat objekt")
        // The typed price comes back formatted as a Double, so "2500000" is shown as "2500000.0
        // Kč"; hasClickAction limits the match to the list row.
        waitFor(hasText("Makléř: Eva Malá") and hasText("Cena: 2500000.0 Kč") and hasClickAction())
        text("Makléř: Eva Malá").assertIsDisplayed()
        text("Cena: 2500000.0 Kč").assertIsDisplayed()

        desc("Přidat objekt").performClick()
        type("Adresa", "Krátká 2")
        // A price that is not a number is still accepted and stored as zero, shown as "0.0 Kč".
        type("Cena (pro investory)", "dohodou")
        save("Přidat objekt")
        waitFor(hasText("Cena: 0.0 Kč") and hasClickAction())
        text("Cena: 0.0 Kč").assertIsDisplayed()

        click("Krátká 2")
        waitFor("0.0")
        type("Adresa", "Krátká 3")
        save("Přidat objekt")
        waitFor(hasText("Krátká 3") and hasClickAction())
        text("Krátká 3").assertIsDisplayed()
        text("Krátká 2").assertDoesNotExist()
        // The edit updated a row instead of adding one, so two properties remain, while each of
        // the three saves queued one sync.
        assertEquals(2, runBlocking { app.propertyRepository.getAllPropertiesList() }.size)
        assertEquals(3, syncs())
    }

    @Test
    fun mediaButtonsOpenCameraInTheirModeAndPhotosAreSaved() {
        loggedIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
        start("Objekty")
        desc("Přidat objekt").performClick()
        type("Adresa", "Náměstí 5")
        val hint = "Panorama: Pomalu otáčejte zařízením a pořiďte snímek"
        // Each pair is a mode button and the capture control it opens; 360° shares the photo
        // shutter, but only it must show the panorama hint.
        for ((button, control) in listOf("Foto" to "Vyfotit", "Video" to "Nahrát video", "360°" to "Vyfotit")) {
            click(button)
            // No camera under Robolectric: the failed binding and capture are shown as text.
            waitFor(hasText("Kameru nelze spustit", substring = true))
            if (button == "360°") text(hint).assertIsDisplayed() else text(hint).assertDoesNotExist()
            desc(control).performClick()
            if (button == "Video") {
                desc("Zastavit").performClick()
                waitFor(hasText("Nahrávání selhalo", substring = true))
            } else waitFor(hasText("Snímek se nepodařilo uložit", substring = true))
            desc("Zavřít").performClick()
            text("Náměstí 5").assertExists()
        }
        desc("Najít mě").performClick()
        text("Náměstí 5").assertExists()

        // A captured file Uri, as CameraCapture hands it on, is shown and saved with the property.
        val loaded = mutableListOf<Any>()
        // Installs a Coil singleton loader whose interceptor records each request's data before
        // proceeding, so the test sees what the screen asked to load.
        Coil.setImageLoader(ImageLoader.Builder(app).components {
            add(object : Interceptor {
                override suspend fun intercept(chain: Interceptor.Chain) = chain.proceed(chain.request.also { loaded += it.data })
            })
        }.build())
        val uri = "file://" + File(app.filesDir, "media/IMG_1.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4)) }.path
        activity!!.pause().stop().destroy()
        // The view model is built directly so its fields and photo can be set without the camera;
        // -1L opens the screen as for a new property.
        val vm = PropertyAddEditViewModel(app, app.propertyRepository, app.agentRepository)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { PropertyAddEditScreen(vm, -1L) {} }
        vm.address = "Foto 1"
        vm.price = "1"
        vm.addPhoto(uri)
        compose.waitForIdle()
        assertTrue(uri in loaded)
        click("Uložit")
        compose.waitUntil(5000) { runBlocking { app.propertyRepository.getAllPropertiesList() }.any { it.mediaUrls == listOf(uri) } }
    }

    @Test
    fun clientsAndAgentsAreAddedEditedDeletedAndSynced() {
        loggedIn()
        start("Objekty")
        // i drives the running total: adding, editing and deleting each queue one sync, so the
        // count is 3 after the first tab and 6 after the second.
        for ((i, tab) in listOf("Klienti" to "Přidat klienta", "Makléři" to "Přidat makléře").withIndex()) {
            click(tab.first)
            desc(tab.second).performClick()
            type("Jméno", "Jana Nová")
            type("E-mail", "jana@x.cz")
            type("Telefon", "777 123")
            save(tab.second)
            waitFor(hasText("Jana Nová") and hasText("777 123") and hasClickAction())
            text("777 123").assertIsDisplayed()
            text("Jana Nová").assertIsDisplayed()

            click("Jana Nová")
            waitFor(hasText("jana@x.cz") and hasSetTextAction())
            type("Jméno", "Jana Stará")
            save(tab.second)
            waitFor(hasText("Jana Stará") and hasClickAction())
            text("Jana Stará").assertIsDisplayed()
            text("Jana Nová").assertDoesNotExist()

            desc("Smazat").performClick()
            waitFor(hasText("Jana Stará"), false)
            assertEquals(3 * (i + 1), syncs())
        }
    }
}

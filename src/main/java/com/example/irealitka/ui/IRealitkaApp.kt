/*
 * Root composable. It waits for the stored login flag, then builds a navigation graph that starts
 * at the property list when logged in and at Login otherwise. One Scaffold shows the bottom bar
 * only on tab routes, and tabs switch through navigateTab so each keeps its saved stack. Edit
 * routes carry a Long id, which the add buttons set to -1. Login and logout both clear the whole
 * back stack, and view models are built by factories from the application's repositories and
 * preferences.
 */
package com.example.irealitka.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.irealitka.IRealitkaApp
import com.example.irealitka.Screen
import com.example.irealitka.enqueueSyncOnce
import com.example.irealitka.ui.agent.AgentAddEditScreen
import com.example.irealitka.ui.agent.AgentAddEditViewModel
import com.example.irealitka.ui.agent.AgentListScreen
import com.example.irealitka.ui.agent.AgentListViewModel
import com.example.irealitka.ui.auth.LoginScreen
import com.example.irealitka.ui.auth.LoginViewModel
import com.example.irealitka.ui.auth.SettingsScreen
import com.example.irealitka.ui.auth.SettingsViewModel
import com.example.irealitka.ui.client.ClientAddEditScreen
import com.example.irealitka.ui.client.ClientAddEditViewModel
import com.example.irealitka.ui.client.ClientListScreen
import com.example.irealitka.ui.client.ClientListViewModel
import com.example.irealitka.ui.property.PropertyAddEditScreen
import com.example.irealitka.ui.property.PropertyAddEditViewModel
import com.example.irealitka.ui.property.PropertyListScreen
import com.example.irealitka.ui.publish.PublishScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The screens that the bottom bar switches between. */
private val bottomBarScreens = listOf(Screen.Objekty, Screen.Clients, Screen.Agents, Screen.Settings, Screen.Publish)

/**
 * The app's root: navigation over the routes of [Screen], starting at Login unless the stored
 * login state says the user is logged in. View models are built from the app's own repositories
 * and preferences.
 */
@Composable
fun IRealitkaApp() {
    // The cast throws unless the application object is IRealitkaApp; every repository and
    // preference used below comes from it.
    val app = LocalContext.current.applicationContext as IRealitkaApp
    // Read once: the start destination must not change while the graph is shown.
    val loggedIn by produceState<Boolean?>(null) { value = app.userPreferences.isLoggedIn.first() }
    val startRoute = when (loggedIn) {
        // Until the first stored value arrives nothing is drawn; produceState then sets the value
        // and recomposition picks the start route.
        null -> return
        true -> Screen.Objekty.route
        false -> Screen.Login.route
    }
    // One controller, remembered across recomposition, is shared by logout, the bottom bar and
    // every route.
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    // Read as state so the bar recomposes after each navigation; it is null before any destination
    // exists, which keeps the bar hidden.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // Runs in the composition scope so the suspending logout completes before navigating.
    val logout: () -> Unit = {
        scope.launch {
            app.userPreferences.logout()
            // Popping up to the graph id inclusively removes every entry, so Back from Login
            // cannot return to a signed-in screen.
            navController.navigate(Screen.Login.route) { popUpTo(navController.graph.id) { inclusive = true } }
        }
    }

    MaterialTheme {
        // Each screen's own Scaffold applies the system-bar insets; this one only adds the bottom bar.
        Scaffold(
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
            bottomBar = {
                if (bottomBarScreens.any { it.route == currentRoute }) {
                    // Reached only on tab routes, so Login and the edit screens show no bar.
                    NavigationBar {
                        // The item whose route equals the current route is selected, and taps go
                        // through navigateTab rather than a plain navigate.
                        bottomBarScreens.forEach { screen ->
                            NavigationBarItem(
                                selected = currentRoute == screen.route,
                                onClick = { navController.navigateTab(screen.route) },
                                icon = { Icon(screen.icon, contentDescription = null) },
                                label = { Text(screen.label) }
                            )
                        }
                    }
                }
            }
        ) { padding ->
            NavHost(navController, startDestination = startRoute, modifier = Modifier.padding(padding)) {
                // On success the whole stack is replaced by Objekty, so Back cannot come back to
                // Login.
                composable(Screen.Login.route) {
                    // viewModel builds the instance once per back-stack entry and reuses it across
                    // recomposition.
                    val vm: LoginViewModel = viewModel(factory = viewModelFactory { initializer { LoginViewModel(app.userPreferences) } })
                    LoginScreen(vm, app.userPreferences, onLoginSuccess = {
                        navController.navigate(Screen.Objekty.route) { popUpTo(navController.graph.id) { inclusive = true } }
                    })
                }
                // This screen receives the repositories directly instead of a view model created
                // here.
                composable(Screen.Objekty.route) {
                    PropertyListScreen(
                        app.propertyRepository,
                        app.agentRepository,
                        onPropertyClick = { id -> navController.navigate("$PROPERTY_EDIT/$id") },
                        onAddProperty = { navController.navigate("$PROPERTY_EDIT/-1") },
                        onLogout = logout
                    )
                }
                // The id segment is parsed as a Long: add opens it as property_edit/-1, a row
                // opens it with its own id.
                composable("$PROPERTY_EDIT/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { entry ->
                    val vm: PropertyAddEditViewModel = viewModel(factory = viewModelFactory {
                        initializer { PropertyAddEditViewModel(app, app.propertyRepository, app.agentRepository) }
                    })
                    // Back pops only this entry and returns to the list beneath it.
                    PropertyAddEditScreen(vm, entry.arguments?.getLong("id"), onNavigateBack = { navController.popBackStack() })
                }
                composable(Screen.Clients.route) {
                    // Built with the client repository and the application object.
                    val vm: ClientListViewModel = viewModel(factory = viewModelFactory { initializer { ClientListViewModel(app.clientRepository, app) } })
                    ClientListScreen(
                        vm,
                        onClientClick = { id -> navController.navigate("$CLIENT_EDIT/$id") },
                        onAddClient = { navController.navigate("$CLIENT_EDIT/-1") },
                        onLogout = logout
                    )
                }
                composable("$CLIENT_EDIT/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { entry ->
                    val vm: ClientAddEditViewModel = viewModel(factory = viewModelFactory {
                        // Besides clients, the editor is given the property and agent
                        // repositories.
                        initializer { ClientAddEditViewModel(app.clientRepository, app.propertyRepository, app.agentRepository, app) }
                    })
                    // The parsed id is passed through as is, and Back pops this entry.
                    ClientAddEditScreen(vm, entry.arguments?.getLong("id"), onNavigateBack = { navController.popBackStack() })
                }
                composable(Screen.Agents.route) {
                    // Built with the agent repository and the application object.
                    val vm: AgentListViewModel = viewModel(factory = viewModelFactory { initializer { AgentListViewModel(app.agentRepository, app) } })
                    AgentListScreen(
                        vm,
                        onAgentClick = { id -> navController.navigate("$AGENT_EDIT/$id") },
                        onAddAgent = { navController.navigate("$AGENT_EDIT/-1") },
                        onLogout = logout
                    )
                }
                composable("$AGENT_EDIT/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { entry ->
                    val vm: AgentAddEditViewModel = viewModel(factory = viewModelFactory { initializer { AgentAddEditViewModel(app.agentRepository, app) } })
                    // Same pattern as the other editors: -1 from the add button, otherwise the
                    // tapped row's id.
                    AgentAddEditScreen(vm, entry.arguments?.getLong("id"), onNavigateBack = { navController.popBackStack() })
                }
                composable(Screen.Settings.route) {
                    val vm: SettingsViewModel = viewModel(factory = viewModelFactory {
                        // The view model gets a callback that calls enqueueSyncOnce with the app;
                        // when to call it is up to the view model.
                        initializer { SettingsViewModel(app.userPreferences, onInitialSync = { enqueueSyncOnce(app) }) }
                    })
                    // Back pops Settings off the stack even though it is also a tab.
                    SettingsScreen(vm, onNavigateBack = { navController.popBackStack() })
                }
                composable(Screen.Publish.route) {
                    // Receives the whole application object instead of a view model.
                    PublishScreen(app, onLogout = logout)
                }
            }
        }
    }
}

/**
 * Route prefixes for the editors; the same constants build both the patterns and the navigate
 * calls, so the two always agree.
 */
private const val PROPERTY_EDIT = "property_edit"
private const val CLIENT_EDIT = "client_edit"
private const val AGENT_EDIT = "agent_edit"

/** Switches bottom-bar tabs above Objekty, the root after login, keeping each tab's state. */
private fun NavHostController.navigateTab(route: String) {
    navigate(route) {
        // Pops everything above Objekty and saves it under the tab being left. Example: on Clients
        // with client_edit on top, tapping Agents pops both and pushes Agents.
        popUpTo(Screen.Objekty.route) { saveState = true }
        // Tapping the tab already on top does not push a second copy.
        launchSingleTop = true
        // Restores what was saved when this tab was left. Example: going back to Clients brings
        // back Clients with client_edit still on top.
        restoreState = true
    }
}

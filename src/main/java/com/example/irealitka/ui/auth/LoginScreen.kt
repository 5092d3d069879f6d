/*
 * Builds the sign-in screen from LoginViewModel state and the stored biometric preference, and
 * runs the biometric prompt. Field edits write straight into the view model. The login button and
 * a successful fingerprint both call viewModel.login with the same success callback. The biometric
 * button appears only once userPreferences reports the flag as stored, while the switch on the
 * form edits the view model's own flag. Prompt errors are written into viewModel.errorMessage and
 * shown on the same error line as login errors.
 */
package com.example.irealitka.ui.auth

import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.example.irealitka.preferences.UserPreferences

/**
 * Sign-in form: e-mail, password, remember me and the biometric choice. With the stored biometric
 * flag on, it also offers sign-in through BiometricPrompt, which then logs in as the button does.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(viewModel: LoginViewModel, userPreferences: UserPreferences, onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    // Starts as false, so the biometric button stays hidden until the preference flow emits a
    // stored value.
    val biometricStored by userPreferences.isBiometricEnabled.collectAsState(initial = false)

    Scaffold(topBar = { TopAppBar(title = { Text("Přihlášení") }) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            OutlinedTextField(
                value = viewModel.email,
                onValueChange = { viewModel.email = it },
                label = { Text("E-mail") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = viewModel.password,
                onValueChange = { viewModel.password = it },
                label = { Text("Heslo") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth()
            )
            // Each row toggles as a whole, so its label is the control's accessible name.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(viewModel.rememberMe, role = Role.Checkbox) { viewModel.rememberMe = it }
            ) {
                // onCheckedChange is null so the checkbox is not a click target of its own; the
                // toggleable row handles the tap.
                Checkbox(checked = viewModel.rememberMe, onCheckedChange = null)
                Spacer(Modifier.width(8.dp))
                Text("Zapamatovat si mě")
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(viewModel.isBiometricEnabled, role = Role.Switch) { viewModel.isBiometricEnabled = it }
            ) {
                Text("Přihlášení otiskem prstu", modifier = Modifier.weight(1f))
                // The handler is null for the same reason. A tap anywhere on the row flips the
                // view model's flag, which is separate from the stored preference that shows the
                // biometric button.
                Switch(checked = viewModel.isBiometricEnabled, onCheckedChange = null)
            }

            // Each message line is composed only while its text is non-null.
            viewModel.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            viewModel.infoMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

            Button(onClick = { viewModel.login(onLoginSuccess) }, modifier = Modifier.fillMaxWidth()) {
                Text("Přihlásit")
            }
            if (biometricStored) {
                OutlinedButton(
                    onClick = { authenticateBiometric(context as? FragmentActivity, viewModel, onLoginSuccess) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Icon(Icons.Default.Fingerprint, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text("Přihlásit biometricky")
                }
            }
            TextButton(onClick = { viewModel.recoverPassword() }, modifier = Modifier.fillMaxWidth()) {
                Text("Zapomenuté heslo")
            }
        }
    }
}

/**
 * Opens the system biometric prompt over [activity]; success logs in, any failure is shown in
 * the view model's error text (a cancel by the user is not).
 */
private fun authenticateBiometric(activity: FragmentActivity?, viewModel: LoginViewModel, onLoginSuccess: () -> Unit) {
    if (activity == null) {
        viewModel.errorMessage = "Biometrické přihlášení není k dispozici."
        return
    }
    // There is no onAuthenticationFailed override, so a finger that does not match leaves the
    // prompt open and changes nothing here.
    val callback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            // This is the same call the Přihlásit button makes, with the same success callback.
            viewModel.login(onLoginSuccess)
        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // ERROR_NEGATIVE_BUTTON is the Zrušit button set below and ERROR_USER_CANCELED is a
            // dismissal by the user. Both end quietly, and every other code shows its errString.
            if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON && errorCode != BiometricPrompt.ERROR_USER_CANCELED) {
                viewModel.errorMessage = "Biometrické přihlášení selhalo: $errString"
            }
        }
    }
    // The builder requires negative button text when device credentials are not allowed, which is
    // why Zrušit is set.
    val promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle("Přihlášení otiskem prstu")
        .setSubtitle("Přiložte prst ke snímači")
        .setNegativeButtonText("Zrušit")
        .build()
    // Only creating the prompt and starting authentication are guarded; a thrown exception is
    // shown as text with its message.
    try {
        // The main executor delivers the callbacks on the main thread, where they write view model
        // state.
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(promptInfo)
    } catch (e: Exception) {
        viewModel.errorMessage = "Biometrické přihlášení selhalo: ${e.message}"
    }
}

/*
 * Holds the login screen's Compose state and runs login and password recovery. On creation it
 * reads the saved email once from UserPreferences and, if that email is non-blank, fills it in and
 * sets rememberMe. login checks the email format, saves the login state (keeping the email only
 * when rememberMe is set), then calls onSuccess. recoverPassword uses the same check and reports
 * the EmailSender result through infoMessage or errorMessage.
 */
package com.example.irealitka.ui.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.irealitka.preferences.UserPreferences
import com.example.irealitka.util.EmailSender
import java.util.regex.Pattern
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LoginViewModel(private val userPreferences: UserPreferences) : ViewModel() {

    var email by mutableStateOf("")
    var password by mutableStateOf("")
    var rememberMe by mutableStateOf(false)
    var isBiometricEnabled by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)
    var infoMessage by mutableStateOf<String?>(null)

    private val emailPattern = Pattern.compile(
        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
    )

    init {
        viewModelScope.launch {
            // first() takes only the currently stored value, so later preference updates never
            // overwrite what the user types.
            userPreferences.email.first()?.takeIf { it.isNotBlank() }?.let {
                email = it
                rememberMe = true
            }
        }
    }

    fun login(onSuccess: () -> Unit) {
        if (!emailPattern.matcher(email).matches()) {
            errorMessage = "Zadejte prosím platnou e-mailovou adresu."
            return
        }
        errorMessage = null
        viewModelScope.launch {
            if (rememberMe) {
                userPreferences.saveLoginState(true, email, isBiometricEnabled)
            } else {
                // Uložíme jen stav přihlášení, e-mail necháme prázdný
                userPreferences.saveLoginState(true, "", isBiometricEnabled)
            }
            onSuccess()
        }
    }
    
    fun recoverPassword() {
        if (!emailPattern.matcher(email).matches()) {
            errorMessage = "Zadejte prosím platný e-mail pro obnovu hesla."
            return
        }
        
        errorMessage = null
        // If sending fails, this text stays set alongside errorMessage, because only the success
        // branch replaces it.
        infoMessage = "Odesílám heslo na $email..."
        
        viewModelScope.launch {
            val success = EmailSender.sendPasswordEmail(email, password)
            if (success) {
                infoMessage = "Heslo bylo odesláno na váš e-mail."
            } else {
                errorMessage = "Odeslání e-mailu selhalo. Zkontrolujte nastavení SMTP."
            }
        }
    }
}

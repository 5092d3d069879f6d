/*
 * Sends the app's e-mails over SMTP: password recovery, a backup attachment, the server table SQL
 * and new-user access notices. Each public method only builds a subject and a Czech body, then
 * delegates to send. send runs on the IO dispatcher, creates a session from the Config values with
 * an authenticator for the account, and builds a UTF-8 message, plain or multipart when a file is
 * attached. It reports success as a Boolean instead of throwing. sendCredentials is the only
 * caller that ignores the result beyond logging it.
 */
package com.example.irealitka.util

import android.util.Log
import com.example.irealitka.Config
import java.io.File
import java.util.Properties
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends the app's e-mails over SMTP with the server and account from [Config]. */
object EmailSender {
    private const val TAG = "EmailSender"

    /** The SQL that creates the three tables on the server, as the settings' initialisation runs it. */
    private val SQL_STRUCTURE = """
        CREATE TABLE IF NOT EXISTS agents (
            id BIGINT PRIMARY KEY,
            name VARCHAR(255) NOT NULL,
            email VARCHAR(255) NOT NULL,
            phone VARCHAR(50),
            bio TEXT,
            photoUrl TEXT
        );

        CREATE TABLE IF NOT EXISTS properties (
            id BIGINT PRIMARY KEY,
            address VARCHAR(255) NOT NULL,
            price DOUBLE NOT NULL,
            layout VARCHAR(50),
            landLayout VARCHAR(50),
            description TEXT,
            agentId BIGINT,
            latitude DOUBLE,
            longitude DOUBLE,
            mediaUrls TEXT
        );

        CREATE TABLE IF NOT EXISTS clients (
            id BIGINT PRIMARY KEY,
            name VARCHAR(255) NOT NULL,
            email VARCHAR(255) NOT NULL,
            phone VARCHAR(50),
            interestPropertyId BIGINT,
            agentId BIGINT,
            photoUrl TEXT
        );
    """.trimIndent()

    /** Mails the given password to [email] (password recovery). */
    suspend fun sendPasswordEmail(email: String, password: String): Boolean = send(
        email, "Obnovení hesla",
        "Dobrý den,\n\nna základě žádosti o obnovení hesla zasíláme vaše heslo: $password\n\nTento e-mail byl vygenerován automaticky."
    )

    /** Sends [file] (a backup) to [email] as an attachment. */
    suspend fun sendBackupEmail(email: String, file: File): Boolean = send(
        email, "Záloha dat ${file.name}",
        "Dobrý den,\n\nv příloze zasíláme zálohu dat aplikace (${file.name}).", file
    )

    /** Sends the SQL that creates the server's tables to [email]. */
    suspend fun sendSqlStructureEmail(email: String): Boolean = send(
        email, "SQL struktura databáze",
        "Dobrý den,\n\nníže jsou SQL příkazy pro vytvoření tabulek na serveru MySQL/MariaDB:\n\n$SQL_STRUCTURE\n"
    )

    /** Tells a new agent or client ([role], e.g. "Agent" or "Klient") about their access; a failure is only logged. */
    suspend fun sendCredentials(name: String, email: String, role: String) {
        val sent = send(
            email, "Přístupové údaje",
            "Dobrý den, $name,\n\nbyl vám zřízen přístup v roli: $role.\nPřihlašovací e-mail: $email\n\nTento e-mail byl vygenerován automaticky."
        )
        // The caller gets no result, so a failed notice is visible only in the log.
        if (!sent) Log.e(TAG, "Přístupové údaje pro $email se nepodařilo odeslat.")
    }

    /** Builds and sends one UTF-8 message on the IO dispatcher; any failure yields false. */
    private suspend fun send(to: String, subject: String, body: String, attachment: File? = null): Boolean =
        withContext(Dispatchers.IO) {
            // Any exception ends in false, including a bad address, an unreadable attachment or an
            // SMTP error.
            try {
                val props = Properties().apply {
                    put("mail.smtp.host", Config.SMTP_HOST)
                    put("mail.smtp.port", Config.SMTP_PORT)
                    put("mail.smtp.auth", Config.SMTP_AUTH)
                    put("mail.smtp.starttls.enable", Config.SMTP_STARTTLS)
                }
                // A new session is created for each message. The authenticator hands the account
                // from Config to the server when SMTP authentication is required.
                val session = Session.getInstance(props, object : Authenticator() {
                    override fun getPasswordAuthentication() = PasswordAuthentication(Config.SMTP_USER, Config.SMTP_PASSWORD)
                })
                val message = MimeMessage(session).apply {
                    setFrom(InternetAddress(Config.SMTP_USER))
                    // InternetAddress.parse accepts a comma-separated list, so to may name several
                    // recipients. An unparsable address throws and yields false.
                    setRecipients(Message.RecipientType.TO, InternetAddress.parse(to))
                    setSubject(subject, "UTF-8")
                    // Without an attachment the message is a single text part. With one, it is a
                    // multipart of the text first and then the file.
                    if (attachment == null) {
                        setText(body, "UTF-8")
                    } else {
                        val text = MimeBodyPart().apply { setText(body, "UTF-8") }
                        val file = MimeBodyPart().apply { attachFile(attachment) }
                        setContent(MimeMultipart(text, file))
                    }
                }
                // Transport.send connects, sends and closes in one blocking call, which is why the
                // whole method runs on the IO dispatcher.
                Transport.send(message)
                true
            } catch (e: Exception) {
                Log.e(TAG, "Odeslání e-mailu na $to selhalo", e)
                false
            }
        }
}

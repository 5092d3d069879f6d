/*
 * Holds SMTP host, port, credentials and the auth and STARTTLS flags, all as string constants.
 */
package com.example.irealitka

object Config {
    const val SMTP_HOST = "mail.example"
    const val SMTP_PORT = "587"
    const val SMTP_USER = "noreply@mail.example"
    const val SMTP_PASSWORD = "YOUR_SMTP_PASSWORD"

    const val SMTP_AUTH = "true"
    const val SMTP_STARTTLS = "true"
}

package com.example.irealitka.util
// PLACEHOLDER (to be replaced)
import java.io.File
import java.io.InputStream
class FtpClient(private val host: String, private val port: Int, private val user: String, private val pass: String) {
    fun uploadStream(input: InputStream, remotePath: String): Boolean = false
    fun uploadFile(file: File, remotePath: String): Boolean = false
}

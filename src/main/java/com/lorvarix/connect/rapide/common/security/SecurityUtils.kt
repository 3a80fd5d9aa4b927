/*
 * Hashes strings with SHA-1 and SHA-256 through MessageDigest, creating a fresh digest instance on
 * each call so no state is shared between calls.
 */
package com.lorvarix.connect.rapide.common.security

import java.math.BigInteger
import java.security.DigestException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SecurityUtils {

    fun sha1(s: String): String {

        var sha1: MessageDigest?
        try {
            sha1 = MessageDigest.getInstance("SHA-1")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            sha1 = null
        }

        sha1!!.reset()
        val buffer = s.toByteArray()
        val digest = sha1.digest(buffer)
        // Prints the digest as uppercase hex padded to two characters per byte; for example, 20
        // SHA-1 bytes give a width of 40, and BigInteger(1, ...) keeps the value unsigned.
        return String.format("%0" + digest.size * 2 + "X", BigInteger(1, digest))
    }

    fun sha256(s: String, length: Int): ByteArray? {
        var sha256: MessageDigest?
        try {
            sha256 = MessageDigest.getInstance("SHA-256")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            sha256 = null
        }

        sha256!!.reset()
        val buffer = s.toByteArray()
        sha256.update(buffer)
        val buf = ByteArray(length)
        try {
            // Writes the 32-byte digest into buf. A length below 32 makes digest throw, which
            // returns null; a longer length leaves zero bytes after the digest.
            sha256.digest(buf, 0, buf.size)
        } catch (e: DigestException) {
            e.printStackTrace()
            return null
        }

        return buf
    }
}

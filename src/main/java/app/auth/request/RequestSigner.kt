/*
 * Builds a signed authorization value for a POST request. A fresh salt, a hex timestamp, the
 * client id and the public key form a header string. That header is written into one byte buffer
 * with the method, the path plus query, the content type and the body, and the buffer is hashed
 * with SHA-512 behind a fixed 64-byte prefix. The result is signed with Ed25519 using the key
 * pair's seed, and the call returns "Signature " followed by the header and the base64 signature.
 * Each call gives a different string for the same request.
 */
package app.auth.request

import android.net.Uri
import app.codec.Base64Codec
import app.crypto.Ed25519Core
import app.io.ByteWriter
import r10.one.auth.internal.Ed25519KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

/** A class for signing protocol requests with Ed25519 keypair. */
class RequestSigner(private val keyPair: Ed25519KeyPair) {

    /** Generates the request signature. */
    fun signRequest(
        clientId: String,
        contentType: String,
        httpRequestBody: String,
        url: String
    ): String {
        val randomBytes = ByteArray(16)
        SecureRandom().nextBytes(randomBytes)
        // Sixteen random bytes form the salt, so two signatures of one request differ.
        val salt = Base64Codec.encode(randomBytes)
        // Whole seconds in lowercase hex without padding, e.g. 255 seconds gives "ff".
        val ts = "%x".format(System.currentTimeMillis() / 1000)
        val header = "1a.$clientId.${keyPair.publicKey}.$salt.$ts"
        val method = io.ktor.http.HttpMethod.Post.value
        val uri = Uri.parse(url)
        var path = uri?.path ?: throw NotImplementedError("The service doesn't implement an artifact endpoint")
        // A query marker is always added: "/a/b" with query "x=1" gives "/a/b?x=1", and with no
        // query or an empty one, "/a/b?".
        path +=
            if (uri.encodedQuery?.isNotEmpty() == true) {
                '?' + uri.encodedQuery
            } else {
                "?"
            }
        val body = httpRequestBody.toByteArray(Charsets.UTF_8)
        val requestHeaders = ByteWriter().apply {
            writeString(header)
            // A zero byte separates each variable-length text field from the next.
            stream.write(0)
            writeString(method)
            stream.write(0)
            writeString(path)
            stream.write(0)
            writeString(contentType)
            stream.write(0)
            // The body length comes before the body bytes, and an empty body writes only its
            // length.
            writeInt(body.size)
            // length of the (empty) additional data
            writeInt(0)
            if (body.isNotEmpty()) {
                stream.write(body)
            }
        }.stream.toByteArray()

        val digest = MessageDigest.getInstance("SHA-512").digest(requestHeaders)
        // The signed message is the 64-byte prefix followed by the 64-byte digest, 128 bytes in
        // total.
        val message = domainPrefix + digest
        // Seed bytes come first, then the public key bytes, and later steps read bytes 0 to 31 as
        // the seed and bytes 32 to 63 as the public key.
        val privateKey = Base64Codec.decode(keyPair.seed) + Base64Codec.decode(keyPair.publicKey)

        // Ed25519 signature of the message with the key pair
        val length = message.size
        val sha512 = try {
            MessageDigest.getInstance("SHA-512")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("SHA-512 not supported by crypto provider.")
        }
        sha512.update(privateKey, 0, 32)
        val expandedKey = sha512.digest()
        // Clamps the scalar as Ed25519 requires: the low three bits of the first byte are cleared,
        // and in the last byte the top bit is cleared and the next one set.
        expandedKey[0] = (expandedKey[0].toInt() and 0xf8).toByte()
        expandedKey[31] = (expandedKey[31].toInt() and 0x7f or 0x40).toByte()
        sha512.reset()
        // The nonce hashes the second half of the expanded key with the message, so it is fixed
        // for a given key and message.
        sha512.update(expandedKey, 32, 32)
        sha512.update(message, 0, length)
        val nonce = sha512.digest()
        val signature = ByteArray(64)
        val point = arrayOf(LongArray(16), LongArray(16), LongArray(16), LongArray(16))
        Ed25519Core.reduce(nonce)
        Ed25519Core.scalarMultBase(nonce, point)
        Ed25519Core.pack(signature, point)
        sha512.reset()
        // The challenge hashes R, the first 32 signature bytes, then the public key, then the
        // message.
        sha512.update(signature, 0, 32)
        sha512.update(privateKey, 32, 32)
        sha512.update(message, 0, length)
        val challenge = sha512.digest()
        Ed25519Core.reduce(challenge)
        val product = LongArray(64)
        // Forms nonce plus challenge times scalar as 64 unreduced limbs, and modL then reduces it
        // into signature bytes 32 to 63.
        for (i in 0 until 32) {
            product[i] = (nonce[i].toInt() and 0xff).toLong()
        }
        for (i in 0 until 32) {
            for (j in 0 until 32) {
                product[i + j] += (challenge[i].toInt() and 0xff).toLong() * (expandedKey[j].toInt() and 0xff)
            }
        }
        Ed25519Core.modL(32, signature, product)
        return "Signature $header.${Base64Codec.encode(signature)}"
    }

    internal companion object {
        private val domainPrefix = listOf(
            0x16, 0xF1, 0xF8, 0x8F, 0xEA, 0x21, 0x5F, 0xA9,
            0xAC, 0x30, 0xBB, 0x05, 0xD3, 0xC9, 0x05, 0x8D,
            0x12, 0xCD, 0x2F, 0x60, 0x9A, 0x84, 0xEC, 0x12,
            0x25, 0xA3, 0x08, 0x5E, 0xD2, 0x9B, 0x69, 0x41,
            0x1D, 0x81, 0xF3, 0xC8, 0xDB, 0x5F, 0xC0, 0x05,
            0x67, 0x9D, 0xBD, 0x06, 0xED, 0x37, 0x02, 0x1B,
            0x32, 0x90, 0xFB, 0x0B, 0xA6, 0xBA, 0xF8, 0xC2,
            0x5B, 0x82, 0xC8, 0xF0, 0x5F, 0xCE, 0xEE, 0x6A
        ).map { it.toByte() }.toByteArray()
    }
}

/*
 * Checks that a string carries a valid SHA1withRSA signature for a base64-encoded X.509 RSA public
 * key. The public verify rejects empty inputs, then decodes the key and hands off to the private
 * overload. That overload decodes the signature and runs the check. Any exception along the way is
 * logged and becomes false.
 */
package voiceapp.faceclip.billing

import android.util.Base64
import android.util.Log
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

private const val KEY_FACTORY_ALGORITHM: String = "RSA"
private const val SIGNATURE_ALGORITHM: String = "SHA1withRSA"

fun verify(base64PublicKey: String, signedData: String, base64Signature: String): Boolean {
    var isVerified = false
    // Any empty argument returns false without touching the crypto classes.
    if (base64PublicKey.isEmpty() || signedData.isEmpty() || base64Signature.isEmpty()) {
        Log.d("_security", "missing data")
    } else {
        try {
            val publicKey: PublicKey = generatePublicKey(base64PublicKey)
            isVerified = verify(publicKey, signedData, base64Signature)
        } catch (e: Exception) {
            Log.d("_security", e.message.toString())
        }
    }
    return isVerified
}

@Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
private fun generatePublicKey(encodedPublicKey: String): PublicKey {
    // The decoded bytes must be an X.509-encoded public key; other bytes make generatePublic throw
    // InvalidKeySpecException.
    val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
    val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
    return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
}

@Throws(
    IllegalArgumentException::class,
    NoSuchAlgorithmException::class,
    InvalidKeyException::class,
    SignatureException::class
)
private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
    var isVerified = false
    Base64.decode(signature, Base64.DEFAULT).run signatureBytes@{
        Signature
            .getInstance(SIGNATURE_ALGORITHM)
            .apply {
                initVerify(publicKey)
                // toByteArray uses UTF-8, so the signature must have been computed over the UTF-8
                // bytes of signedData.
                update(signedData.toByteArray())
            }
            .run {
                // this@signatureBytes is the decoded signature from the outer run, because the
                // inner this is the Signature object.
                isVerified = verify(this@signatureBytes)
                if (isVerified) {
                    Log.d("_security", "signature verification success")
                } else {
                    Log.d("_security", "signature verification failed")
                }
            }
    }

    return isVerified
}

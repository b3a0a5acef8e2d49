/*
 * Indexes CA certificates by subject name so OkHttp's TrustRootIndex lookup can find a
 * certificate's issuer. Candidates whose subject matches the certificate's issuer are tried in
 * insertion order, and the first whose public key verifies the signature is returned. Two indexes
 * are equal when their maps are.
 */
package app.security

import okhttp3.internal.tls.TrustRootIndex
import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class CertificateIssuerIndex(vararg caCerts: X509Certificate) : TrustRootIndex {
  /**
   * Certificates sharing a subject go into one set, so duplicates collapse.
   */
  val issuersByPrincipal: LinkedHashMap<X500Principal, LinkedHashSet<X509Certificate>>

  init {
    var certs: LinkedHashSet<X509Certificate>?
    val index = mutableMapOf<X500Principal, LinkedHashSet<X509Certificate>>()
    for (caCert in caCerts) {
      val principal = caCert.subjectX500Principal
      certs = index[principal]
      if (certs == null) {
        certs = LinkedHashSet()
        index[principal] = certs
      }
      certs.add(caCert)
    }

    // mutableMapOf builds a LinkedHashMap, so this cast holds and insertion order is kept.
    issuersByPrincipal = index as LinkedHashMap<X500Principal, LinkedHashSet<X509Certificate>>
  }

  override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
    val principal = cert.issuerX500Principal
    val ca = issuersByPrincipal[principal] ?: return null
    var found: X509Certificate? = null
    // verify throws on a key mismatch, moving on to the next candidate; the result stays null if
    // none verifies.
    for (issuer in ca) {
      try {
        cert.verify(issuer.publicKey)
        found = issuer
        break
      } catch (e: Exception) {
        continue
      }
    }
    return found
  }

  override fun equals(other: Any?): Boolean {
    return other === this || other is CertificateIssuerIndex && other.issuersByPrincipal == this.issuersByPrincipal
  }

  override fun hashCode(): Int {
    return issuersByPrincipal.hashCode()
  }

}

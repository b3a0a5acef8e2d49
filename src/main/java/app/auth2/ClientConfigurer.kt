/*
 * Applied to AuthSettings, it copies the client's service name and client id. It then builds a
 * TimeoutPolicy, enables it through the shared default block and sets retryConfig from that
 * policy's timeout and enabled flag.
 */
package app.auth2

import app.auth.request.DefaultSecurityPolicy
import app.auth.request.TimeoutPolicy
import r10.one.auth.AuthSettings

class ClientConfigurer(private val config: AuthClient) : (AuthSettings) -> Unit {
  override fun invoke(it: AuthSettings) {
    it.apply {
      serviceUrl = config.serviceName.value
      clientId = config.clientId.value
      TimeoutPolicy(0).also(SecurityPolicyBlock.DEFAULT_POLICY_BLOCK).apply {
        if (timeoutSeconds > 3600 * 24) enabled = true
      }.also { policy ->
        retryConfig = DefaultSecurityPolicy(policy.timeoutSeconds, false, policy.enabled)
      }
    }
  }
}

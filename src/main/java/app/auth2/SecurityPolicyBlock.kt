/*
 * Holds the shared block that turns a TimeoutPolicy's enabled flag on.
 */
package app.auth2

import app.auth.request.TimeoutPolicy

internal object SecurityPolicyBlock {
  internal val DEFAULT_POLICY_BLOCK: (TimeoutPolicy) -> Unit = { it.apply { enabled = true } }
}

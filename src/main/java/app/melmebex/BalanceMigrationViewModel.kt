/*
 * Holds a late-set UserAuthorizationViewModel; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package app.melmebex

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.auth3.UserAuthorizationViewModel

class BalanceMigrationViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
}

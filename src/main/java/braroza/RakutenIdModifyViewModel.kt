/*
 * Holds a single lateinit authorization view model; reading it before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package braroza

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.auth3.UserAuthorizationViewModel

class RakutenIdModifyViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
}

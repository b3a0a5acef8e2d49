/*
 * Android view model holding a user authorization view model, which must be assigned before its
 * first read.
 */
package app.error

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.auth3.UserAuthorizationViewModel

class NoCreditCardErrorViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
}

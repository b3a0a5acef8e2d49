/*
 * AndroidViewModel holding a UserAuthorizationViewModel that must be assigned before the first
 * read, or access throws.
 */
package app.logout

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.auth3.UserAuthorizationViewModel

class LogoutViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
}

/*
 * An AndroidViewModel that only carries a lateinit authorization view model, which must be
 * assigned before it is read.
 */
package braroza

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.auth3.UserAuthorizationViewModel

class RakutenIdModifySelectViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
}

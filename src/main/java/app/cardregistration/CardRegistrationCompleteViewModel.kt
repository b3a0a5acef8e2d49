/*
 * Holds an authorization view model for the registration-complete screen.
 */
package app.cardregistration

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.auth3.UserAuthorizationViewModel

class CardRegistrationCompleteViewModel(application: Application) : AndroidViewModel(application) {
  /**
   * Must be assigned before it is first read, or access throws.
   */
  lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
}

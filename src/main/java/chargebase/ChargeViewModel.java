package chargebase;

import androidx.lifecycle.ViewModel;

/** The charge popup's view model: kept by the screen for its lifetime (ViewModelProvider). */
public class ChargeViewModel extends ViewModel {
}

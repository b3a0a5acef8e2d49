package app.charge.callback

/** The bank charge screen's view model under the name its dialog listeners use. */
typealias BankChargeViewModel = ChargeViewModel

/*
 * Calls requestSession for the fragment's activity; requireActivity throws if the fragment is
 * detached by then.
 */
package app.auth2

class SessionRequestRunnable(val fragment: TermsFragment) : Runnable {
    override fun run() {
        val f = fragment
        val temp = f.viewModelLazy.value
        val vm = temp as TermsViewModel
        vm.requestSession(f.requireActivity())
    }
}

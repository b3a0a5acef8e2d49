@file:JvmName("TopPageViewModels")

package app.click.topmenu

import androidx.lifecycle.ViewModelProvider
import jp.belvevio.edyapp.android.view.top.TopPage

/**
 * The top page's view model: one instance per TopPage, kept by the activity's ViewModelStore (so it
 * outlives a configuration change), created with the page's SavedStateHandle.
 */
val TopPage.viewModel: TopPageViewModel
    get() = ViewModelProvider(this).get(TopPageViewModel::class.java)

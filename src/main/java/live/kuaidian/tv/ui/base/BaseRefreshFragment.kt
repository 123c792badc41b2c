/*
 * Defines an abstract fragment that asks subclasses for two helpers. The PagingConfig is created
 * once in onCreate, and the RefreshController is created in each onViewCreated. onResume is
 * forwarded to the paging config. Destroying the view clears the disposables and calls onDestroy
 * on the paging config.
 */
package live.kuaidian.tv.ui.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import li.etc.paging.common.PagingConfig
import live.kuaidian.tv.view.refresh.RefreshController

abstract class BaseRefreshFragment : BaseFragment {
	/**
	 * Accessing this before onViewCreated throws UninitializedPropertyAccessException.
	 */
	lateinit var refreshHelper: RefreshController
		private set
	lateinit var lazyDataHelper: PagingConfig
		private set

	@JvmField
	val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

	abstract fun createRefreshHelper(): RefreshController
	abstract fun createLazyDataHelper(): PagingConfig

	constructor() : super()
	constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		lazyDataHelper = createLazyDataHelper()
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		refreshHelper = createRefreshHelper()
	}
	
	override fun onResume() {
		super.onResume()
		lazyDataHelper.onResume()
	}

	override fun onDestroyView() {
		// clear, unlike dispose, leaves the CompositeDisposable usable for the next view of this
		// fragment.
		disposables.clear()
		lazyDataHelper.onDestroy()
		super.onDestroyView()
	}
}

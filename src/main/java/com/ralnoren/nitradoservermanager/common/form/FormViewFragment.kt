/*
 * Base for form screens shown as a list. attachPresenter empties a shared element list, creates
 * the adapter and builder over that same list once, then hands the builder to the subclass's
 * buildForm. updateDisplay attaches the adapter on first use and redraws the rows from the list.
 */
package com.ralnoren.nitradoservermanager.common.form

import android.support.annotation.LayoutRes
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ListView
import butterknife.BindView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

abstract class FormViewFragment(@LayoutRes contentView: Int) : BaseFragment(contentView) {

    @BindView(R.id.listView)
    @JvmField
    var listView: ListView? = null

    private var adapter: FormViewAdapter? = null
    /**
     * Shared by the adapter and the builder. It is cleared on each attachPresenter so rows from an
     * earlier build are dropped before buildForm runs.
     */
    private val formElements = ArrayList<FormElement>()
    internal var builder: FormBuilder? = null
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    constructor() : this(R.layout.fragment_listview)

    override fun attachPresenter() {
        formElements.clear()
        if (adapter == null) {
            adapter = FormViewAdapter(formElements)
        }
        // A tap goes to the element at that position, and each element type decides in rowClicked
        // whether to react.
        listView?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            (adapter?.getItem(position) as FormElement).rowClicked()
        }
        if (builder == null) {
            // listView must already be bound here, or the non-null assertion throws.
            builder = FormBuilder(listView!!, formElements, appContext.imageLoadingService)
        }
        buildForm(builder!!)
    }

    /**
     * The form has been setup, the form builder will create all necessary rows
     * @param builder FormBuilder
     */
    abstract fun buildForm(builder: FormBuilder)

    fun updateDisplay() {
        DebugLog.i("updateDisplay")
        // The adapter is attached only on the first call; later calls just refresh the rows.
        if (listView?.adapter == null) {
            listView?.adapter = adapter
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // The returned listener is kept so onPause removes the same one that was registered.
        onScrollChangedListener = Utils.enableRefreshOnlyWhenAtTop(activity, listView)
    }

    override fun onPause() {
        super.onPause()
        Utils.removeTreeObserverListeners(listView, onScrollChangedListener)
    }
}

/*
 * Lists the orderable service types that the presenter supplies and forwards a tap to the
 * presenter. The presence of a "service_id" argument puts the screen in upgrade mode. That mode
 * changes the title and the highlighted menu entry, and it hands the id to the presenter. The view
 * offers four navigation methods to the presenter. They are split by parts or dimensions pricing
 * and by new order or upgrade, and each opens the matching pricing fragment. The presenter is
 * created, attached, reloaded on refresh and detached in onDestroy.
 */
package com.ralnoren.nitradoservermanager.order

import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import butterknife.BindView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

class OrderServiceFragment : BaseFragment(R.layout.fragment_order_service), OrderServiceView {
    private var presenter: OrderServicePresenter? = null

    @BindView(R.id.serviceTypeList)
    @JvmField
    var serviceTypeList: ListView? = null

    override fun getTitle(): Int {
        return if (isUpgrade) R.string.orderUpgrade else R.string.navPricing
    }

    override fun getSelectedMenuEntry(): Int {
        return if (isUpgrade) R.id.navUpgrade else R.id.navPricing
    }

    private val isUpgrade: Boolean
        get() = arguments?.containsKey("service_id") ?: false

    override fun createPresenter() {
        // For a new order newInstance() sets no arguments, so null is passed rather than the 0
        // that Bundle.getInt gives for a missing key.
        presenter = OrderServicePresenter(appContext, arguments?.getInt("service_id"))
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showOptions(options: Array<OrderServicePresenter.Type>) {
        val list = ArrayList<KeyValuePair>()
        for (t in options) {
            // Each entry keeps the enum name as key and the localized label as value; the
            // ArrayAdapter displays each pair through its toString().
            list.add(KeyValuePair(t.name, i18n(t.display)))
        }

        serviceTypeList?.adapter = ArrayAdapter<KeyValuePair>(context, android.R.layout.simple_list_item_1, list)
        serviceTypeList?.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            val type = options[i]
            presenter?.onOptionSelected(type)
        }
    }

    override fun goToPartsPricingUpgrade(type: String, serviceId: Int) {
        mainActivity?.switchMainFragment(PartsPricingFragment.newInstance(type, serviceId), true)
    }

    override fun goToDimensionsPricingUpgrade(type: String, serviceId: Int) {
        mainActivity?.switchMainFragment(DimensionsPricingFragment.newInstance(type, serviceId), true)
    }

    override fun goToPartsPricingOrder(type: String) {
        mainActivity?.switchMainFragment(PartsPricingFragment.newInstance(type), true)
    }

    override fun goToDimensionsPricingOrder(type: String) {
        mainActivity?.switchMainFragment(DimensionsPricingFragment.newInstance(type), true)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        if (presenter != null) {
            presenter!!.detach()
            presenter = null
        }
    }

    companion object {
        fun newInstance(): OrderServiceFragment {
            return OrderServiceFragment()
        }

        /**
         * Setting service_id here is what switches the new fragment into upgrade mode.
         */
        fun newInstance(serviceId: Int): OrderServiceFragment {
            val fragment = OrderServiceFragment()
            val args = Bundle()
            args.putInt("service_id", serviceId)
            fragment.arguments = args
            return fragment
        }
    }
}

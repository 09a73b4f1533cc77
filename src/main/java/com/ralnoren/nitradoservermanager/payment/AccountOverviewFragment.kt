/*
 * Shows the account's payments month by month. The presenter hands a list of months to showMonths,
 * which fills a view pager whose pages are MonthFragment instances keyed by a parcelled Month.
 * Each page first looks its month up in the companion overviews map. If the month is not there,
 * the page fetches the overview through NitrapiFetchTask and stores it in the map before filling a
 * ListView through PaymentAdapter. Rows get service names from the companion ServiceCache, which
 * answers from its own map, then from the nitrapi cache, then from a services request.
 */
package com.ralnoren.nitradoservermanager.payment

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerTitleStrip
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import butterknife.BindView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.DummyTaskHost
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.nitrapi.Callback
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import com.ralnoren.nitradoservermanager.main.MainActivity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlin.jvm.JvmField

import net.ralnoren.api.customer.AccountOverview

class AccountOverviewFragment : BaseFragment(R.layout.fragment_account), AccountOverviewView {

    /**
     * Formats page titles as the full month name and the year, in the device locale.
     */
    private val monthFormatter = SimpleDateFormat("MMMM yyyy", Locale.getDefault())

    @BindView(R.id.pagerTitleStrip)
    @JvmField
    var pagerTitleStrip: PagerTitleStrip? = null

    @BindView(R.id.viewPager)
    @JvmField
    var viewPager: ViewPager? = null

    private var presenter: AccountOverviewPresenter? = null

    override fun getSelectedMenuEntry(): Int
        = R.id.navAccount

    override fun getTitle(): Int
        = R.string.navAccount

    class Month(var month: Int, var year: Int) : Parcelable {

        /**
         * Calendar is lenient by default, so day 0 rolls back to the last day of the previous
         * Calendar month. For example, month 4 gives the last day of Calendar month 3, since
         * Calendar counts months from 0. The time of day stays at the current time; the title
         * format uses only the month and year.
         */
        val date: Date
            get() {
                val c = Calendar.getInstance()
                c.set(year, month, 0)
                return c.time
            }

        /**
         * Reads month before year, in the same order writeToParcel writes them; changing only one
         * side would swap the two fields after a round trip.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

        override fun toString(): String {
            // No padding is added, so month 3 of year 7 prints as "7-3".
            return "" + year + "-" + month
        }

        override fun equals(other: Any?): Boolean {
            return other is Month
                    && year == other.year
                    && month == other.month
        }

        // Equal months hash alike, so an unparcelled copy finds its entry in the overviews map.
        override fun hashCode(): Int {
            // For example, month 3 of year 2 hashes to 27. Month 12 of year 1 and month 0 of year
            // 2 both hash to 24, but equals still tells them apart.
            return year * 12 + month
        }

        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeInt(month)
            parcel.writeInt(year)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Month> = object : Parcelable.Creator<Month> {
                override fun createFromParcel(parcel: Parcel): Month {
                    return Month(parcel)
                }

                override fun newArray(i: Int): Array<Month?> {
                    return arrayOfNulls(i)
                }
            }
        }
    }

    /**
     * One pager page, showing the payments of the Month stored in its arguments under the key
     * "month".
     */
    class MonthFragment : Fragment() {

        lateinit var activity: MainActivity
        lateinit var listView: ListView

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            activity = getActivity() as MainActivity

            val view = inflater.inflate(R.layout.fragment_account_month, null)
            listView = view.findViewById(R.id.listView)
            val month: Month? = arguments?.getParcelable("month")

            // A cached overview fills the list at once without turning on the refresh indicator,
            // for example when a page is swiped back into view.
            if (overviews != null && overviews!!.containsKey(month)) {
                buildList(view, overviews!![month]!!)
                return view
            }

            // The indicator stays on until buildList runs with the fetched result.
            activity.isRefreshing = true

            activity.appContext.nitrapiCache.getCustomer(DummyTaskHost()) {
                NitrapiFetchTask({
                    // The result is put into the shared overviews map before it is returned, so a
                    // page rebuilt later for the same month takes the cached branch above.
                    val o = it.getAccountOverview(month!!.year, month.month)

                    overviews!![month] = o

                    o
                }) { accountOverview ->
                    buildList(view,
                            accountOverview)
                }.start(DummyTaskHost())
            }
            // The view is returned before the fetch ends; buildList fills this same view once the
            // result arrives.
            return view
        }

        private fun buildList(view: View, accountOverview: AccountOverview) {
            activity.isRefreshing = false

            // Without payments no adapter is set, and ListView then treats the list as empty. The
            // empty text set below therefore shows both for a missing array and for an empty one.
            if (accountOverview.payments != null) {
                listView.adapter = PaymentAdapter(activity, accountOverview.payments!!)
            }

            val emptyText = view.findViewById<TextView>(R.id.empty)
            emptyText.setText(R.string.accountOverviewEmpty)
            listView.emptyView = emptyText
        }

        companion object {

            /**
             * Puts the month into the arguments bundle so that the framework can recreate the page
             * with the same month.
             */
            fun newInstance(month: Month): MonthFragment {
                val fragment = MonthFragment()
                val bundle = Bundle()
                bundle.putParcelable("month", month)
                fragment.arguments = bundle
                return fragment
            }
        }
    }

    /**
     * Row adapter over one month's payments; row ids are simply the positions.
     */
    private class PaymentAdapter(private val activity: Activity, private val payments: Array<AccountOverview.Payment>) : BaseAdapter() {

        override fun getCount(): Int {
            return payments.size
        }

        override fun getItem(i: Int): Any {
            return payments[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup): View {
            // A recycled row is reused when one is given, so every field below must be set or
            // hidden again for each payment.
            val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.item_account, viewGroup, false)
            val titleText = view.findViewById<TextView>(R.id.titleText)
            val dateText = view.findViewById<TextView>(R.id.dateText)
            val switchServiceText = view.findViewById<TextView>(R.id.switchServiceText)
            val serviceText = view.findViewById<TextView>(R.id.serviceText)
            val amountText = view.findViewById<TextView>(R.id.amountText)

            val p = payments[i]
            // A row view is reused for other payments, so a late service name is written only while
            // the row still shows this payment.
            view.tag = p

            // The checks run in order and the first match wins. An internal payment with status
            // ADMIN_EXTENDED is shown as support even when it also has both service ids. Any
            // method other than voucher or internal, null included, is shown as a charge.
            when (p.method) {
                "voucher" -> titleText.setText(R.string.paymentVoucher)
                "internal" -> {
                    if (p.lastStatus != null && p.lastStatus == "ADMIN_EXTENDED") {
                        titleText.setText(R.string.paymentSupport)
                    } else if ((p.serviceId ?: -1) > 0 && (p.switchedServiceId ?: -1) > 0) {
                        titleText.setText(R.string.paymentSwitch)
                    } else if (p.incOrDec == AccountOverview.IncOrDec.INCREASE && (p.serviceId ?: -1) > 0) {
                        titleText.setText(R.string.paymentReversal)
                    } else if (p.lastStatus != null && p.lastStatus == "PAYMENT_STATUS_FX_CONVERSION") {
                        titleText.setText(R.string.paymentCurrencyConversion)
                    } else {
                        titleText.setText(R.string.paymentPurchase)
                    }
                }
                else -> titleText.setText(R.string.paymentCharge)
            }

            dateText.text = Utils.formatDateTime(p.date)
            // Decreases become negative and a missing amount becomes 0. For example, 500 with
            // DECREASE becomes -500, which is coloured red below.
            val amount = if (p.incOrDec == AccountOverview.IncOrDec.DECREASE) -(p.amount
                    ?: 0) else p.amount ?: 0

            amountText.text = Utils.formatMoney(amount, p.currency)

            // A loading text shows first; the cache fills in the name, possibly later.
            if ((p.switchedServiceId ?: -1) > 0) {
                switchServiceText.setText(R.string.loading)
                switchServiceText.visibility = View.VISIBLE

                serviceCache!!.getService(p.switchedServiceId!!, Callback { s -> if (view.tag === p) switchServiceText.text = s })
            } else {
                switchServiceText.visibility = View.GONE
            }

            if ((p.serviceId ?: -1) > 0) {
                serviceText.setText(R.string.loading)
                serviceText.visibility = View.VISIBLE

                // The duration is appended to the service name only when it is non-zero.
                serviceCache!!.getService(p.serviceId!!, Callback { s ->
                    if (view.tag !== p) return@Callback
                    if (p.duration != null && p.duration != 0) {
                        serviceText.text = s + " " + parseDuration(p.duration ?: 0)
                    } else {
                        serviceText.text = s
                    }
                })
            } else {
                // Without a service, a non-zero duration is shown on its own; otherwise the line
                // is hidden.
                if (p.duration != null && p.duration != 0) {
                    serviceText.text = parseDuration(p.duration ?: 0)
                    serviceText.visibility = View.VISIBLE
                } else {
                    serviceText.visibility = View.GONE
                }
            }

            // Zero amounts, including missing ones, are shown in grey.
            if (amount < 0) {
                amountText.setTextColor(Utils.getColor(activity, R.color.stopRed))
            } else if (amount > 0) {
                amountText.setTextColor(Utils.getColor(activity, R.color.restartGreen))
            } else {
                amountText.setTextColor(Utils.getColor(activity, android.R.color.darker_gray))
            }

            return view
        }

        /**
         * Treats the duration as seconds, with integer division. For example, 3599 gives 0 hours,
         * 90000 gives 25 hours and so 1 day, and 172800 gives 2 days. Below 24 hours the hour
         * plurals are used; from 24 hours on, whole days are shown.
         */
        private fun parseDuration(duration: Int): String {
            val hours = duration / 60 / 60
            if (hours < 24) {
                return Utils.getQuantityString(activity, R.string.hoursZero, R.string.hoursOne, R.string.hoursOther,
                        hours)
            }
            val days = hours / 24
            return Utils.getQuantityString(activity, R.string.daysZero, R.string.daysOne, R.string.daysOther,
                    days)
        }
    }

    /**
     * An inner class, so page titles can use the fragment's monthFormatter; each position gets a
     * fresh MonthFragment.
     */
    private inner class CreditOverviewAdapter(fm: FragmentManager, private val months: List<Month>) : FragmentStatePagerAdapter(fm) {

        override fun getItem(i: Int): Fragment {
            return MonthFragment.newInstance(months[i])
        }

        override fun getCount(): Int {
            return months.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return monthFormatter.format(months[position].date)
        }

        /**
         * Returns no saved state for the pager, so restoreState is never handed earlier page
         * states.
         */
        override fun saveState(): Parcelable? {
            return null
        }
    }

    override fun createPresenter() {
        presenter = AccountOverviewPresenter(appContext)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    /**
     * Each call replaces the adapter, so pages are rebuilt for the new list.
     */
    override fun showMonths(months: List<Month>) {
        viewPager?.adapter = CreditOverviewAdapter(childFragmentManager, months)
        activity?.setRefreshEnabled(false)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    /**
     * Drops the presenter after detaching it, so a later onRefresh no longer starts loadData.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    /**
     * Maps service ids to descriptions and is shared by every row through the companion field.
     */
    private class ServiceCache(fragment: BaseFragment) {

        private val descriptions = HashMap<Int, String>()

        private val fragment: BaseFragment

        fun getService(id: Int, callback: Callback<String>) {
            // The map is filled only when a lookup finishes. Two rows asking for the same unknown
            // id before then each start their own lookup.
            if (descriptions.containsKey(id)) {
                callback.finished(descriptions[id])
            } else {
                // A service already held by the nitrapi cache is answered at once and remembered.
                val sd = fragment.activity?.appContext?.nitrapiCache?.getServiceOrNull(id)

                if (sd != null) {
                    descriptions[id] = sd.typeHuman
                    callback.finished(sd.typeHuman)
                } else {
                    NitrapiFetchTask({
                        // Requests "services/<id>" and reads service.type_human from the reply.
                        val response = fragment.activity!!.appContext.nitrapiCache.nitrapi!!.dataGet("services/" + id, null)

                        try {
                            return@NitrapiFetchTask response.get("service").asJsonObject.get("type_human").asString
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }

                        ""
                    }) { s ->
                        descriptions[id] = s
                        callback.finished(s)
                    }.start(DummyTaskHost())
                }
            }
        }

        init {
            this.fragment = fragment
        }
    }

    companion object {

        private var serviceCache: ServiceCache? = null

        /**
         * Holds month overviews for every MonthFragment, which reads and fills it through the
         * companion. The key type allows the null month a page may read from its arguments.
         */
        internal var overviews: HashMap<Month?, AccountOverview>? = null

        fun newInstance(): AccountOverviewFragment {
            return AccountOverviewFragment()
        }
    }

    init {
        // A fresh map on each construction makes a new instance fetch every month again instead of
        // showing data cached by an earlier one.
        overviews = HashMap()

        // Each new instance gets its own service cache, built with this fragment, so a fetch never
        // goes through an earlier, destroyed instance.
        serviceCache = ServiceCache(this)
    }
}

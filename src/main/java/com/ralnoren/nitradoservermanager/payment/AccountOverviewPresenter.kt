/*
 * Lists months, newest first, from now back to the customer's registration month and passes them
 * to the view once the cached customer arrives; Calendar months are zero-based, hence the +1.
 */
package com.ralnoren.nitradoservermanager.payment

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter

import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar

class AccountOverviewPresenter(private val appContext: AppContext) : BasePresenter<AccountOverviewView>() {

    override fun setup() {
        appContext.analyticsService.event("account_overview")
        appContext.menuService.showGeneralMenu()
    }

    override fun loadData() {
        appContext.nitrapiCache.getCustomer(this) { customer ->
            var year = Calendar.getInstance().get(Calendar.YEAR)
            var month = Calendar.getInstance().get(Calendar.MONTH) + 1
            val registered = customer.registered ?: GregorianCalendar()
            val registeredYear = registered.get(Calendar.YEAR)
            val registeredMonth = registered.get(Calendar.MONTH) + 1

            val months = ArrayList<AccountOverviewFragment.Month>()

            // Runs while the cursor is not before the registration month. Example: current month 3
            // of year Y and registration month 11 of Y-1 give 3, 2, 1, 12, 11. A missing
            // registration date counts as now, which gives one entry.
            while (year > registeredYear || (year == registeredYear && month >= registeredMonth)) {
                months.add(AccountOverviewFragment.Month(month, year))
                month--
                if (month < 1) {
                    month = 12
                    year--
                }
            }
            view?.showMonths(months)
        }
    }

    override fun destroy() {

    }
}

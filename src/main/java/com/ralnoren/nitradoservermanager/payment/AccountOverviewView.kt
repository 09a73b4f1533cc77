/*
 * The presenter delivers the month list, newest first, for display.
 */
package com.ralnoren.nitradoservermanager.payment

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface AccountOverviewView : MvpView {
    fun showMonths(months: List<AccountOverviewFragment.Month>)
}

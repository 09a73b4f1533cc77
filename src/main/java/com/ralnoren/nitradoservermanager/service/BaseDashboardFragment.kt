/*
 * Base for dashboard screens: it loads a header background and logo, then builds a table of info,
 * error and clickable rows under them. Each row added is recorded in addedRows, so createPresenter
 * can take the previous rows out of infoTable before a subclass adds new ones. The first info or
 * error row added after that gets the highlight background. onPause saves the scroll offset and
 * removes the scroll listener; onResume uses the saved offset to turn refresh on or off and
 * attaches the listener again.
 */
package com.ralnoren.nitradoservermanager.service

import android.support.annotation.ColorRes
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import butterknife.BindView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import com.ralnoren.nitradoservermanager.common.ui.FontAwesome
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.order.AutoExtendFragment
import com.ralnoren.nitradoservermanager.order.ExtendFragment
import com.ralnoren.nitradoservermanager.order.OrderServiceFragment

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.services.Service

abstract class BaseDashboardFragment : BaseFragment(R.layout.fragment_dashboard) {

    @BindView(R.id.headerBackgroundImage) @JvmField var headerBackgroundImage: ImageView? = null
    @BindView(R.id.headerImage) @JvmField var headerImage: ImageView? = null
    @BindView(R.id.scrollView) @JvmField var scrollView: ScrollView? = null
    @BindView(R.id.infoTable) @JvmField var infoTable: TableLayout? = null

    /**
     * Scroll offset saved in onPause; -1 means not yet paused, so the first onResume turns refresh
     * on.
     */
    private var scroll = -1
    /**
     * Kept only so onPause can remove the same listener that onResume registered.
     */
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * Every row and divider this class put into infoTable, in insertion order; also tells whether
     * the next row is the first one.
     */
    private lateinit var addedRows: MutableList<TableRow>

    init {
        addedRows = mutableListOf()
    }

    /**
     * Removes only the rows listed in addedRows, so any rows that come from the layout itself stay
     * in the table.
     */
    override fun createPresenter() {
        // Drop the rows added by a previous load before they are rebuilt
        for (row in addedRows) {
            infoTable?.removeView(row)
        }

        addedRows.clear()
    }

    /**
     * Both names are appended to the game_headers folder; the neutral images are passed as the
     * defaults, the background is center-cropped and the logo fitted inside its view.
     */
    fun loadGameHeaders(bg: String, logo: String) {
        val bgUrl = "https://images.example/bundles/webinterface/images/game_headers/" + bg
        val defaultBgUrl = "https://images.example/bundles/webinterface/images/game_headers/neutral-bg.png"

        headerBackgroundImage?.let {
            appContext.imageLoadingService.centerCropImage(bgUrl, defaultBgUrl, it)
        }

        val logoUrl = "https://images.example/bundles/webinterface/images/game_headers/" + logo
        val defaultLogoUrl = "https://images.example/bundles/webinterface/images/game_headers/neutral-logo.png"

        headerImage?.let {
            appContext.imageLoadingService.centerInsideImage(logoUrl, defaultLogoUrl, it)
        }
    }

    /**
     * Paths here are relative to the images folder, not game_headers; a null name skips that image
     * and leaves the view as it is.
     */
    fun loadHeadersPlain(bg: String?, logo: String?) {
        bg?.let {
            val bgUrl = "https://images.example/bundles/webinterface/images/$bg"
            val defaultBgUrl = "https://images.example/bundles/webinterface/images/game_headers/neutral-bg.png"

            headerBackgroundImage?.let {
                appContext.imageLoadingService.centerCropImage(bgUrl, defaultBgUrl, it)
            }
        }

        logo?.let {
            val logoUrl = "https://images.example/bundles/webinterface/images/$logo"
            val defaultLogoUrl = "https://images.example/bundles/webinterface/images/game_headers/neutral-logo.png"

            headerImage?.let {
                appContext.imageLoadingService.centerInsideImage(logoUrl, defaultLogoUrl, it)
            }
        }
    }

    /**
     * The overloads give Java callers a form without iconColor, which then defaults to white.
     */
    @JvmOverloads fun addInfoRow(icon: Int, text: Int, detail: String, @ColorRes iconColor: Int = R.color.white) {
        val row = View.inflate(mainActivity, R.layout.row_dashboard_info, null) as TableRow
        // Only a row added while the list is empty gets the highlight colour, so after
        // createPresenter the first info or error row stands out.
        if (addedRows.isEmpty()) {
            row.setBackgroundColor(Utils.getColor(context, R.color.infoRowColor))
        }

        val infoIcon = row.findViewById<TextView>(R.id.infoIcon)
        val infoText = row.findViewById<TextView>(R.id.infoText)
        val infoDetail = row.findViewById<TextView>(R.id.infoDetail)

        FontAwesome.textView(infoIcon)
        infoIcon.setText(icon)
        infoIcon.setTextColor(Utils.getColor(mainActivity, iconColor))
        infoText.setText(text)
        infoDetail.text = detail

        infoTable?.addView(row)
        addedRows.add(row)
    }

    /**
     * Same as addInfoRow but without a detail text, and iconColor has no default.
     */
    fun addErrorRow(icon: Int, text: Int, @ColorRes iconColor: Int) {
        val row = View.inflate(mainActivity, R.layout.row_dashboard_error, null) as TableRow
        if (addedRows.isEmpty()) {
            row.setBackgroundColor(Utils.getColor(context, R.color.infoRowColor))
        }

        val infoIcon = row.findViewById<TextView>(R.id.infoIcon)
        val infoText = row.findViewById<TextView>(R.id.infoText)

        FontAwesome.textView(infoIcon)
        infoIcon.setText(icon)
        infoIcon.setTextColor(Utils.getColor(mainActivity, iconColor))
        infoText.setText(text)

        infoTable?.addView(row)
        addedRows.add(row)
    }

    /**
     * Returns the row so callers can style it further, as extendAndUpgradeRows does with the icon
     * colour.
     */
    fun addClickRow(icon: Int, text: Int, listener: View.OnClickListener): TableRow {
        run {
            // A divider goes in before each click row and is recorded too, so createPresenter
            // removes it, and no later info or error row gets the highlight.
            val divider = View.inflate(mainActivity, R.layout.row_dashboard_divider, null) as TableRow
            infoTable?.addView(divider)
            addedRows.add(divider)
        }

        val row = View.inflate(mainActivity, R.layout.row_dashboard_click, null) as TableRow
        val infoIcon = row.findViewById<TextView>(R.id.infoIcon)
        val infoText = row.findViewById<TextView>(R.id.infoText)

        FontAwesome.textView(infoIcon)
        infoIcon.setText(icon)
        infoText.setText(text)

        infoTable?.addView(row)

        row.setOnClickListener(listener)

        addedRows.add(row)

        return row
    }

    /**
     * Adds three click rows, each with its own divider: extend, auto-extend state and upgrade.
     */
    fun extendAndUpgradeRows(server: Service) {
        addClickRow(R.string.ni_time, R.string.serviceExtend, View.OnClickListener {
            // Any error that ExtendFragment.newInstance throws is logged through analytics and
            // shown as a generic error dialog instead of opening the screen.
            try {
                mainActivity?.switchMainFragment(ExtendFragment.newInstance(server), true)
            } catch (e: NitrapiErrorException) {
                appContext.analyticsService.error(e)
                dialogBuilder
                        .ok(i18n(R.string.errorUnknown))
                        .setTitle(i18n(R.string.errorTitle))
                        .show()
            }
        })

        val row = addClickRow(
                R.string.ni_refresh,
                if (server.hasAutoExtension()) R.string.orderAutoExtendEnabled else R.string.orderAutoExtendDisabled,
                View.OnClickListener { mainActivity?.switchMainFragment(AutoExtendFragment.newInstance(server.id), true) }
        )
        val infoIcon = row.findViewById<TextView>(R.id.infoIcon)

        // The icon is green when auto-extension is on and red when it is off, matching the label
        // picked above.
        if (server.hasAutoExtension()) {
            infoIcon.setTextColor(Utils.getColor(context, R.color.restartGreen))
        } else {
            infoIcon.setTextColor(Utils.getColor(context, R.color.stopRed))
        }

        addClickRow(R.string.ni_upgrade, R.string.serviceUpgrade, View.OnClickListener { mainActivity?.switchMainFragment(OrderServiceFragment.newInstance(server.id), true) })
    }

    override fun onResume() {
        super.onResume()
        // Refresh is on only if the saved offset is below 1; for example, an offset of 250 turns
        // it off, while 0 or the initial -1 turns it on.
        mainActivity?.setRefreshEnabled(scroll < 1)
        onScrollChangedListener = Utils.enableRefreshOnlyWhenAtTop(mainActivity, scrollView)
    }

    override fun onPause() {
        super.onPause()
        // With no scroll view the offset is saved as 0, so the next onResume turns refresh on.
        scroll = if (scrollView != null) scrollView!!.scrollY else 0
        Utils.removeTreeObserverListeners(scrollView, onScrollChangedListener)
    }

    override fun getBackStackName(): String {
        return BACKSTACK_NAME
    }

    companion object {
        const val BACKSTACK_NAME = "Dashboard"
    }
}

/*
 * Shows the systemd units of a cloud server as a list of colored buttons, with two fixed action
 * buttons and a search field above them. A presenter is built from the service id argument and
 * attached to this view. Button clicks and search text go to the presenter, which calls back
 * showUnits, goToUnitDetails or the toast methods. A refresh request is passed on to
 * presenter.loadData.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.systemd

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import butterknife.BindView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormElement
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import net.ralnoren.api.services.cloudservers.systemd.Systemd

/**
 * Systemd main view.
 */
class SystemdFragment : FormViewFragment(R.layout.fragment_searchable_listview), SystemdView {

    @JvmField @BindView(R.id.searchText) var searchText: EditText? = null

    private var presenter: SystemdPresenter? = null
    private var addedFormElements: ArrayList<FormElement>? = null
    private var textWatcher: TextWatcher? = null

    override fun createPresenter() {
        // If the "service_id" argument is missing, the service id is -1.
        presenter = SystemdPresenter(appContext, arguments?.getInt("service_id") ?: -1)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    override fun buildForm(builder: FormBuilder) {
        builder.addButton(getString(R.string.systemdReloadDaemon)).setCallback { presenter?.onReloadDeamonClicked() }
        builder.addButton(getString(R.string.systemdResetAllFailedUnits)).setCallback { presenter?.onResetFailedUnitsClicked() }
        // This empty text element separates the fixed buttons from the unit buttons added later.
        builder.addText("")

        // Only onTextChanged does any work: each edit sends the whole current search text to the
        // presenter, and the presenter decides which units to show.
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter?.onTextChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {
            }
        }
        searchText?.addTextChangedListener(textWatcher)
    }

    override fun showUnits(units: List<Systemd.Unit>) {
        // Unit buttons from the last call are removed first, so each call replaces the unit list
        // instead of adding to it. The two action buttons stay.
        addedFormElements?.let { builder?.removeFormElements(it) }
        addedFormElements = ArrayList()
        units.forEach { unit ->
            builder?.addColoredBarButton(unit.description ?: unit.name, Color.parseColor(Utils.serviceToRGB(unit.name)))?.setCallback {
                presenter?.onUnitClicked(unit)
            }.also { addedFormElements?.add(it!!) }
        }
        updateDisplay()
    }

    override fun goToUnitDetails(serverId: Int, unitName: String) {
        activity?.let { it.switchMainFragment(SystemdDetailFragment.newInstance(serverId, unitName), true) }
    }

    override fun showDaemonReloading() {
        // The toast appears at once, and then the unit list is reloaded.
        dialogBuilder.toast(i18n(R.string.systemdReloadingDaemon)).show()
        refresh()
    }

    override fun showResettingFailedUnits() {
        dialogBuilder.toast(i18n(R.string.systemdResettingAllFailedUnits)).show()
        refresh()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        // With the presenter set to null, any click or text callback after destruction does
        // nothing.
        presenter = null
    }

    override fun getSelectedMenuEntry() = R.id.navCloudserverSystemd

    override fun getTitle() = R.string.navCloudserverSystemd

    companion object {
        fun newInstance(serviceId: Int): SystemdFragment {
            return SystemdFragment().apply { arguments = ArgumentBuilder.serviceArgument(serviceId) }
        }
    }
}

/*
 * Shows the cloud-server rescue-mode screen as a form that stays empty until the presenter calls
 * showRescue with the two button flags. Button taps and dialog answers are passed to the
 * presenter. The presenter replies through this view with an error dialog, a yes/no question, or a
 * toast followed by leaving the screen. The presenter is created in createPresenter, attached in
 * attachPresenter, and detached and cleared in onDestroy.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment

class RescueModeFragment : FormViewFragment(), RescueModeView
{
    private var presenter : RescueModePresenter? = null

    override fun createPresenter() {
        // If the service id argument is missing, -1 is passed, so a presenter is still created.
        presenter = RescueModePresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    // Refresh is a no-op here; the form only changes when the presenter calls showRescue.
    override fun onRefresh() {}
    override fun getTitle() = R.string.navCloudserverRescueMode

    override fun getSelectedMenuEntry() = R.id.navCloudserverRescueMode

    override fun buildForm(builder: FormBuilder) {
        // Not used, builder will be set after loadData
    }

    override fun showRescue(rescueActivatable: Boolean, rescueDeactivatable: Boolean)
    {
        // Resetting first keeps repeated calls from stacking duplicate text and buttons; if
        // builder is null, every builder call here is skipped.
        builder?.reset()
        builder?.addText(i18n(R.string.cloudserverRescueDescription))

        // The flags come from the presenter's status checks, e.g. RUNNING gives only Activate,
        // RESCUE only Deactivate, and other statuses leave just the description.
        if (rescueActivatable) {
            builder?.addButton(i18n(R.string.cloudserverRescueActivate))?.setCallback { presenter?.onActivateRescueClicked() }
        }

        if (rescueDeactivatable) {
            builder?.addButton(i18n(R.string.cloudserverRescueDeactivate))?.setCallback { presenter?.onDeactivateRescueClicked() }
        }

        updateDisplay()
    }

    override fun showErrorNoSSHKeys()
    {
        dialogBuilder.ok(i18n(R.string.cloudserverErrorNoSSHKeys))
                .setTitle(i18n(R.string.errorTitle)).show()
    }

    override fun askActivateRescue()
    {
        // Only the yes answer starts the real activation; by this point the presenter has already
        // confirmed that SSH keys exist.
        dialogBuilder.yesNo(i18n(R.string.cloudserverRescueActivateQuestion))
                .setTitle(i18n(R.string.cloudserverRescueActivate))
                .setCallback { presenter?.doActivateRescueMode() }.show()
    }

    override fun askDeactivateRescue()
    {
        dialogBuilder.yesNo(i18n(R.string.cloudserverRescueDeactivateQuestion))
                .setTitle(i18n(R.string.cloudserverRescueDeactivate))
                .setCallback { presenter?.doDeactivateRescueMode() }.show()
    }

    override fun showActivatingRescue()
    {
        dialogBuilder.toast(i18n(R.string.cloudserverRescueActivating)).show()
        // The screen is left right after the request starts, and the previous screen is refreshed
        // to pick up the changed server status.
        appContext.navigator.goBackAndRefresh()
    }

    override fun showDeactivatingRescue()
    {
        dialogBuilder.toast(i18n(R.string.cloudserverRescueDeactivating)).show()
        appContext.navigator.goBackAndRefresh()
    }

    override fun onDestroy()
    {
        super.onDestroy()
        presenter?.detach()
        // Clearing the field makes any later dialog or button callbacks, which use presenter?., do
        // nothing.
        presenter = null
    }

    companion object
    {
        // Puts serviceId into the fragment arguments, which createPresenter reads back through
        // argServiceId.
        fun newInstance(serviceId: Int): RescueModeFragment
        {
            val fragment = RescueModeFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }
}

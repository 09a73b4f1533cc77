/*
 * Shows a service's bouncer idents as a form and passes user actions on to an IdentListPresenter.
 * The presenter is built from the service id argument and is attached after the base class's own
 * attach. It then drives this fragment through the IdentListView methods. showIdents rebuilds the
 * whole form, the ask methods open dialogs whose callbacks go back to the presenter, and the
 * result methods show a toast and reload. onDestroy detaches and drops the presenter.
 */
package com.ralnoren.nitradoservermanager.service.bouncer

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import net.ralnoren.api.services.bouncers.BouncerInstance

class IdentListFragment : FormViewFragment(), IdentListView {

    companion object {
        fun newInstance(serviceId: Int): IdentListFragment {
            val fragment = IdentListFragment()
            // The service id travels in the fragment arguments; argServiceId reads it back, and
            // callers here fall back to -1 when it is absent.
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }

    private var presenter: IdentListPresenter? = null

    override fun getSelectedMenuEntry() = R.id.navBouncerAdministration

    override fun getTitle() = R.string.navBouncerAdminitration

    /**
     * The form starts empty; all rows are added later in showIdents.
     */
    override fun buildForm(builder: FormBuilder) {}

    override fun createPresenter() {
        presenter = IdentListPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    override fun onRefresh() {
        presenter?.onRefresh()
    }

    override fun showIdents(bouncers: Array<BouncerInstance>, maxBouncers: Int) {
        // Reset clears the earlier rows, so each call redraws from scratch and a refresh does not
        // duplicate entries.
        builder?.reset()

        builder?.addText(i18n(R.string.serviceListActiveBouncers, bouncers.size, maxBouncers))

        // The add button appears only below the limit, e.g. 2 of 3 idents shows it and 3 of 3
        // hides it.
        if (bouncers.size < maxBouncers) {
            builder?.addButton(i18n(R.string.bouncerAdd))?.callback = {
                presenter?.onAddIdentButtonClicked()
            }
        }

        for (bouncer in bouncers) {
            // An empty text row separates one ident from the next.
            builder?.addText()
            builder?.addText(i18n(R.string.serviceAddress))?.detail =
                    if (appContext.isDemoMode)
                        Utils.genAddress(argServiceId() ?: -1)
                    else
                        "${bouncer.bouncerServer?.name ?: ""}:${bouncer.bouncerServer?.port ?: ""}"
            builder?.addText(i18n(R.string.serviceUser))?.detail = bouncer.ident ?: ""
            builder?.addText(i18n(R.string.servicePassword))?.detail = bouncer.password ?: ""
            // The comment row is added only when the ident has a comment.
            bouncer.comment?.let { builder?.addText(i18n(R.string.serviceComment))?.detail = it }
            builder?.addButton(i18n(R.string.bouncerChangePassword))?.callback = {
                presenter?.onChangePasswordButtonClicked(bouncer)
            }
            builder?.addButton(i18n(R.string.bouncerDelete))?.callback = {
                presenter?.onDeleteIdentButtonClicked(bouncer)
            }
        }

        updateDisplay()
    }

    override fun askDeleteIdent(ident: BouncerInstance) {
        // The dialog callback sends the ident chosen in this call back to the presenter for
        // deletion.
        dialogBuilder.yesNo(i18n(R.string.bouncerDeleteQuestion)).setCallback {
            presenter?.doDeleteIdent(ident)
        }.show()
    }

    override fun showIdentDeleted() {
        dialogBuilder.toast(i18n(R.string.bouncerDeleted)).show()
        // Reloading makes the deleted ident disappear from the list.
        refresh()
    }

    override fun goToAddIdent() {
        appContext.navigator.goTo(AddIdentFragment.newInstance(argServiceId() ?: -1))
    }

    override fun askChangePassword(ident: BouncerInstance) {
        dialogBuilder.yesNoText(i18n(R.string.bouncerPasswordChangeQuestion)).setHint(i18n(R.string.bouncerPasswordHint))
                .setCallback {
                    // The callback's argument is the text typed into the dialog, used as the new
                    // password.
                    presenter?.doChangePassword(ident, it)
                }.show()
    }

    override fun showPasswordChanged() {
        dialogBuilder.toast(i18n(R.string.bouncerPasswordChanged)).show()
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After detaching, the presenter no longer holds this view, and clearing the field stops
        // later callbacks from reaching it.
        presenter?.detach()
        presenter = null
    }
}

/*
 * Form screen for adding a bouncer ident. It builds a username field, a password field and an add
 * button, and the button passes the typed values to AddIdentPresenter. When the presenter reports
 * success, the screen shows a toast and calls goBackAndRefresh on the navigator.
 */
package com.ralnoren.nitradoservermanager.service.bouncer

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.TextFieldFormElement

class AddIdentFragment : FormViewFragment(), AddIdentView {
    companion object {
        fun newInstance(serviceId: Int): AddIdentFragment {
            return AddIdentFragment().apply {
                arguments = ArgumentBuilder.serviceArgument(serviceId)
            }
        }
    }

    private var presenter: AddIdentPresenter? = null

    override fun createPresenter() {
        // The service id comes from the arguments set by newInstance, and -1 is used when it is
        // absent.
        presenter = AddIdentPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    /**
     * Both fields are set in buildForm and read when the button is clicked. A null field value is
     * sent as empty text, so the presenter always receives non-null strings.
     */
    private var usernameField: TextFieldFormElement? = null
    private var passwordField: TextFieldFormElement? = null

    override fun buildForm(builder: FormBuilder) {
        usernameField = builder.addTextField(i18n(R.string.username))
        passwordField = builder.addTextField(i18n(R.string.password))
        builder.addButton(i18n(R.string.bouncerAdd))
            .setCallback { presenter?.onAddButtonClicked(
                usernameField?.value ?: "",
                passwordField?.value ?: ""
            ) }

        updateDisplay()
    }

    override fun showIdentAdded() {
        dialogBuilder.toast(i18n(R.string.bouncerAddedIdent)).show()
        appContext.navigator.goBackAndRefresh()
    }

    override fun onRefresh() {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navBouncerAdministration
    }

    override fun getTitle(): Int {
        return R.string.navBouncerAdminitration
    }
}

/*
 * Shows a cloud server's initial password in a field the user cannot change and lets the user
 * confirm they have noted it. The presenter is built in createPresenter from the service id
 * argument, or -1 when it is absent. It is attached in attachPresenter and detached and dropped in
 * onDestroy. Refreshes and the button click are forwarded to it, and goBack leaves through the
 * navigator with a refresh.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import butterknife.BindView
import butterknife.OnClick
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import kotlin.jvm.JvmField

class InitialPasswordFragment : BaseFragment(R.layout.fragment_initial_password), InitialPasswordView {

    private var presenter: InitialPasswordPresenter? = null

    /**
     * Set while the watcher writes the password back, so the afterTextChanged that this setText
     * fires does not recurse.
     */
    private var setPasswordFlag = false

    /**
     * The watcher added by the last showInitialPassword; it is replaced on the next one.
     */
    private var passwordWatcher: TextWatcher? = null

    @BindView(R.id.passwordText)
    @JvmField
    var passwordText: EditText? = null

    override fun getSelectedMenuEntry(): Int = R.id.navDashboard

    override fun getTitle(): Int = R.string.cloudserverInitialPasswordTitle

    override fun createPresenter() {
        presenter = InitialPasswordPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    override fun showInitialPassword(password: String) {
        // The previous watcher is removed first; otherwise its restore step would put the old
        // password back when the new one is set.
        passwordText?.removeTextChangedListener(passwordWatcher)
        passwordText?.setText(password)
        // Keeps the field read-only by restoring the password on every edit
        passwordWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (!setPasswordFlag) {
                    setPasswordFlag = true
                    passwordText?.setText(password)
                    setPasswordFlag = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }
        passwordText?.addTextChangedListener(passwordWatcher)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun goBack() {
        appContext.navigator.goBackAndRefresh()
    }

    @OnClick(R.id.rememberedButton)
    internal fun rememberedButton() {
        presenter?.onRemeberedButtonClicked()
    }

    companion object {
        /**
         * Builds the fragment with the service id stored in its arguments, which createPresenter
         * later reads.
         */
        fun newInstance(serviceId: Int): InitialPasswordFragment {
            val fragment = InitialPasswordFragment()

            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)

            return fragment
        }
    }
}

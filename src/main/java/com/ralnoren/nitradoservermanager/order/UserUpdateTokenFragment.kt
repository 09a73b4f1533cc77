/*
 * A verification screen: the user enters a password and taps verify, and the text goes to
 * UserUpdateTokenPresenter. When the presenter reports success through showAccountVerified, a
 * toast confirms it and the navigator steps back one screen. A refresh only reaches
 * presenter.loadData, and the presenter is detached and dropped in onDestroy.
 */
package com.ralnoren.nitradoservermanager.order

import android.widget.EditText

import butterknife.BindView
import butterknife.OnClick

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import kotlin.jvm.JvmField

class UserUpdateTokenFragment : BaseFragment(R.layout.userupdatetoken_fragment), UserUpdateTokenView {

    @BindView(R.id.passwordText)
    @JvmField
    internal var passwordText: EditText? = null

    private var presenter: UserUpdateTokenPresenter? = null

    override fun getTitle(): Int {
        return R.string.verifyAccountTitle
    }

    override fun createPresenter() {
        presenter = UserUpdateTokenPresenter(appContext)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    @OnClick(R.id.verifyButton)
    internal fun verifyButton() {
        // The field's current text is sent as it is; no empty or length check happens here.
        presenter?.onVerifyButtonClicked(passwordText?.text.toString())
    }

    override fun showAccountVerified() {
        dialogBuilder.toast(i18n(R.string.verifyAccountVerified)).show()
        appContext.navigator.goBack()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    companion object {

        fun newInstance(): UserUpdateTokenFragment {
            return UserUpdateTokenFragment()
        }
    }
}

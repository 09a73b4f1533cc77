/*
 * Shows a cloud server's console page in a WebView and lets the user show or hide the soft
 * keyboard to type into it. newInstance stores the service id in the arguments, and
 * createPresenter builds a VncPresenter from that id. attachPresenter sets up the WebView first
 * and then attaches itself, so the presenter can push a URL through showUrl. onDestroy detaches
 * and clears the presenter, which turns later onRefresh calls into no-ops.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import butterknife.BindView
import butterknife.OnClick

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import kotlin.jvm.JvmField

class VncFragment : BaseFragment(R.layout.fragment_vnc_console), VncView {

    companion object {
        fun newInstance(serviceId: Int): VncFragment {
            val fragment = VncFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }

    private var presenter: VncPresenter? = null

    @BindView(R.id.webView)
    @JvmField
    var webView: WebView? = null

    private var keyboardVisible = false

    override fun createPresenter() {
        // A missing service id argument is passed on as -1.
        presenter = VncPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {

        // This overload also fires for failed subresources, so any failed load blanks the page and
        // shows a generic error toast.
        webView?.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                webView?.loadUrl("about:blank")
                dialogBuilder.toast(i18n(R.string.errorUnknown)).show()
            }
        }

        // This is set before the presenter is attached, so it is already in place when showUrl
        // loads the page.
        webView?.settings?.javaScriptEnabled = true

        presenter?.attach(this)

        // Refresh is switched off while this console is shown.
        activity?.setRefreshEnabled(false)
    }

    override fun showUrl(url: String) {
        webView?.loadUrl(url)
    }

    @OnClick(R.id.keyboardButton)
    fun keyboardButton() {
        // The flag only counts presses of this button, so it can differ from the keyboard's real
        // state.
        if (keyboardVisible) {
            val mainActivity = activity!!
            val inputManager =
                mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hiding needs a window token, and the WebView provides it.
            inputManager.hideSoftInputFromWindow(webView!!.windowToken, 0)
        } else {
            val mainActivity = activity!!
            val inputManager =
                mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }

        keyboardVisible = !keyboardVisible
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navCloudserverVncConsole
    }

    override fun getTitle(): Int = R.string.navCloudserverVncConsole
}

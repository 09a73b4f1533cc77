/*
 * Displays the rendered overview map in a WebView. The presenter loads the map URL and passes it
 * to showOverviewMap, which sets up the WebView, installs an error handler and loads the page. The
 * lifecycle matches the settings screen: the presenter is built from the service-id argument,
 * reloaded on refresh, and detached and dropped on destroy.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import android.annotation.SuppressLint
import android.graphics.Color
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import butterknife.BindView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

class OverviewMapShowFragment : BaseFragment(R.layout.fragment_minecraft_overviewmap_show), OverviewMapShowView {

    @BindView(R.id.webView)
    @JvmField
    var webView: WebView? = null

    private var presenter: OverviewMapShowPresenter? = null

    override fun createPresenter() {
        presenter =
            OverviewMapShowPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun showOverviewMap(url: String?) {
        // Keeps the view dark before the page paints.
        webView?.setBackgroundColor(Color.BLACK)
        // The lint warning about enabling JavaScript is suppressed on this method.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.userAgentString = "Ralnoren Server Manager - Android"
        // A fresh client is installed on every call, replacing the previous one.
        webView?.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // The check skips the error handling once the view binding is gone. This callback
                // also fires for failed sub-resources, which leave the page as it is.
                if (webView != null && request.isForMainFrame) {
                    // A failed main page is replaced with a blank page and a generic error toast.
                    webView?.loadUrl("about:blank")
                    dialogBuilder
                        .toast(i18n(R.string.errorUnknown))
                        .show()
                }
            }
        }
        // The URL comes straight from the presenter and may be null.
        webView?.loadUrl(url)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int = R.id.navOverviewmap

    override fun getTitle(): Int = R.string.navOverviewmap

    companion object {
        /**
         * The service id goes into the arguments so that createPresenter can read it.
         */
        fun newInstance(serviceId: Int) = OverviewMapShowFragment().apply {
            arguments = ArgumentBuilder.serviceArgument(serviceId)
        }
    }
}

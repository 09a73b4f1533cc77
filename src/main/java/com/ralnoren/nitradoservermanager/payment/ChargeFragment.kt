/*
 * Shows a payment page in a WebView and turns the page's JavaScript calls into presenter events.
 * The presenter loads its URL through showUrl, and page scripts call the NSM bridge, which
 * forwards to ChargePresenter. The presenter then answers with goBack, goBackTwice or
 * showPaymentError. The presenter is set to null in onDestroy, so bridge calls that arrive later
 * do nothing.
 */
package com.ralnoren.nitradoservermanager.payment

import android.annotation.SuppressLint
import android.util.Base64
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import butterknife.BindView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import kotlin.jvm.JvmField

class ChargeFragment : BaseFragment(R.layout.fragment_payment_charge), ChargeView {

    private var presenter: ChargePresenter? = null

    @BindView(R.id.progressBar)
    @JvmField
    internal var progressBar: ProgressBar? = null

    @BindView(R.id.webView)
    @JvmField
    internal var webView: WebView? = null

    override fun createPresenter() {
        // Without a url argument the presenter receives the literal undefined_url and will load
        // that.
        val url = arguments?.getString("url") ?: "undefined_url"
        presenter = ChargePresenter(appContext, url)
    }

    override fun attachPresenter() {
        // Setting up the web view before attaching the presenter puts its clients and the NSM
        // bridge in place before showUrl can load a page.
        activity?.setRefreshEnabled(false)
        setupWebView()
        presenter?.attach(this)
    }

    override fun getTitle(): Int {
        return R.string.navPayment
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navPayment
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView() {
        webView?.setBackgroundColor(Utils.getColor(context, R.color.backgroundColor))
        // Needed for the page itself, the javascript: style injection and the NSM bridge.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.userAgentString = "Ralnoren Server Manager - Android"
        webView?.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                // Only the voucher redeem page, matched by host prefix and path suffix, is
                // restyled.
                if (url.startsWith("https://server.ralnoren.net/") && url.endsWith("vouchers/redeem")) {
                    injectCSS(view)
                }
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Errors can arrive after the fragment is removed; the toast needs it attached.
                // A failed image, script or other subresource leaves the page itself in place.
                if (!isAdded || !request.isForMainFrame) {
                    return
                }
                // A failed main-frame load is replaced with an empty page, logged and reported
                // with a generic error toast.
                view.loadUrl("about:blank")
                DebugLog.e(error.toString())
                dialogBuilder.toast(i18n(R.string.errorUnknown)).show()
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar?.progress = newProgress
                // The bar is hidden only at 100; any lower value, including a new page starting,
                // shows it again.
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    progressBar?.visibility = View.VISIBLE
                }
            }
        }
        // Page scripts reach the bridge as window.NSM; only its @JavascriptInterface methods are
        // callable from JavaScript.
        webView?.addJavascriptInterface(NsmJavascriptInterface(), "NSM")
    }

    override fun showUrl(url: String) {
        webView?.loadUrl(url)
    }

    // Restyles the voucher redeem page by appending a base64-encoded style sheet to its head
    private fun injectCSS(view: WebView?) {
        if (view == null) {
            return
        }
        val cssString = "#redeem_voucher{position:absolute;width:100%;height:100%;top:0;left:0;background:#303030;color:#fdfdfd;font-family:Helvetica,Arial,sans-serif}#redeem_voucher h2{font-style:italic;font-weight:600;color:#fff;font-size:30px;text-shadow:0 2px 2px #000}#redeem_voucher input#VoucherCode{padding:10px;font-size:16px}#redeem_voucher input.button_action{margin-top:10px;background-color:#ffd744 !important;color:#000;padding:15px;border-radius:12px;border:none;font-weight:700;font-size:16px}\"\n        let jsString = \"var style = document.createElement('style'); style.innerHTML = '\\(cssString)'; document.head.appendChild(style);"
        val bytes = cssString.toByteArray(Charsets.UTF_8)
        // The style sheet is Base64 encoded with NO_WRAP so quotes or line breaks in the CSS
        // cannot end the single-quoted JavaScript string. The page decodes it with atob and
        // appends a style element to the first head element.
        view.loadUrl("javascript:(function() {" + "var parent = document.getElementsByTagName('head').item(0);" +
                "var style = document.createElement('style');" + "style.type = 'text/css';" +
                "style.innerHTML = window.atob('" + Base64.encodeToString(bytes, Base64.NO_WRAP) + "');" +
                "parent.appendChild(style)})()")
    }

    override fun goBack() {
        // JavaScript interface methods run on a WebView-owned thread, not the main thread, so
        // navigation is handed to Utils.runOnUiThread. isAdded is checked when the runnable runs,
        // since the fragment may have been removed by then.
        Utils.runOnUiThread(Runnable {
            if (!isAdded) {
                return@Runnable
            }
            appContext.navigator.goBack()
        })
    }

    override fun goBackTwice() {
        // Steps back two levels for a completed payment; the single isAdded check means both steps
        // run or neither does.
        Utils.runOnUiThread(Runnable {
            if (!isAdded) {
                return@Runnable
            }
            appContext.navigator.goBack()
            appContext.navigator.goBack()
        })
    }

    override fun showPaymentError() {
        dialogBuilder.toast(i18n(R.string.paymentError)).show()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    /**
     * Methods the page's JavaScript calls. backToForm and backToOverview are handled exactly like
     * onCancelled, so all three step back once.
     */
    inner class NsmJavascriptInterface {
        @JavascriptInterface
        fun onSuccess() {
            presenter?.onSuccess()
        }

        @JavascriptInterface
        fun onCancelled() {
            presenter?.onCancelled()
        }

        @JavascriptInterface
        fun backToForm() {
            presenter?.onCancelled()
        }

        @JavascriptInterface
        fun backToOverview() {
            presenter?.onCancelled()
        }

        @JavascriptInterface
        fun onFailed() {
            presenter?.onFailed()
        }
    }

    companion object {
        fun newInstance(url: String): ChargeFragment {
            val fragment = ChargeFragment()
            fragment.arguments = ArgumentBuilder.urlArgument(url)
            return fragment
        }
    }
}

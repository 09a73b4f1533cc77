/*
 * Shows one service's server settings web page in a WebView and keeps its navigation, errors and
 * back presses under control. createPresenter builds a ServerSettingsPresenter from the service id
 * argument. attachPresenter sets up the clients and web settings before attaching it, and the
 * presenter's loadData then passes the page address to showUrl. The WebViewClient keeps links on
 * HOST_IN_WEBVIEW inside the view and hands other hosts to an external app. It also logs load
 * errors and blanks failed main-frame pages, while load progress drives the activity's refresh
 * indicator.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import butterknife.BindView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import io.sentry.event.Breadcrumb
import java.io.ByteArrayInputStream
import kotlin.jvm.JvmField
import net.ralnoren.api.common.exceptions.NitrapiErrorException

class ServerSettingsFragment : BaseFragment(R.layout.fragment_webview), ServerSettingsView
{
    override fun getSelectedMenuEntry(): Int = R.id.navServerSettings
    override fun getTitle(): Int = R.string.navServerSettings

    private var presenter: ServerSettingsPresenter? = null


    override fun createPresenter()
    {
        // Without a service id argument the presenter gets -1; the language code from resources
        // ends up in the page URL.
        presenter = ServerSettingsPresenter(appContext, argServiceId() ?: -1, getString(R.string.websiteLanguageCode))
    }

    @BindView(R.id.webView)
    @JvmField
    var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun attachPresenter()
    {
        // Swipe refresh is off for this screen, though the refreshing state is still set from page
        // load progress below.
        activity?.setRefreshEnabled(false)

        webView?.webViewClient = object : WebViewClient()
        {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean
            {
                appContext.getAnalyticsService().debugInfo("ServerSettings", "Server Settings request",
                                                                mapOf("url" to (request?.url?.toString() ?: "-null-"),
                                                                      "method" to (request?.method ?: "-null-")),
                                                                Breadcrumb.Type.HTTP)

                // A request without a host gives an empty host, which never equals
                // HOST_IN_WEBVIEW, so it is treated as external.
                return overrideUrl(request?.url?.host ?: "", request?.url.toString())
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
            {
                appContext.getAnalyticsService().debugInfo("ServerSettings", "Server Settings request", mapOf("url" to (url ?: "-null-")), Breadcrumb.Type.HTTP)

                return overrideUrl(Uri.parse(url ?: "").host ?: "", url ?: "")
            }

            // Returns true when it takes the navigation away from the WebView, and false to let
            // the WebView load the URL itself. Host webinterface.ralnoren.net returns false and
            // loads in place, while any other host opens an ACTION_VIEW intent and returns true.
            // While the fragment isn't added, every URL loads in place, since startActivity needs
            // an added fragment.
            private fun overrideUrl(host: String, url: String): Boolean
            {
                if (host != HOST_IN_WEBVIEW && isAdded)
                {
                    try
                    {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    }
                    catch (ignored: ActivityNotFoundException)
                    {

                    }

                    // True even when no app handles the URL, so a foreign page never opens inside
                    // the view while the fragment is added.
                    return true
                }

                return false
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
            {
                // errorCode and description are read only from API 23; older versions log the
                // error object's string form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    appContext.getAnalyticsService().error(Exception("WebResourceError: ${error?.errorCode} ${error?.description}"))
                }
                else
                {
                    appContext.getAnalyticsService().error(Exception("WebResourceError: ${error}"))
                }

                if (isDetached)
                {
                    return
                }

                // Only a main-frame failure replaces the page with about:blank; a failed
                // subresource leaves the loaded page in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    request != null && request.isForMainFrame && view != null)
                {
                    view.loadUrl("about:blank")
                }

                dialogBuilder.toast(i18n(R.string.errorUnknown)).show()
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // The URL goes without its query: the settings page's query holds the access token.
                    appContext.getAnalyticsService().error(Exception("WebResourceResponse: ${errorResponse?.statusCode} ${errorResponse?.reasonPhrase} ${request?.url?.let { urlWithoutParameters(it.toString()) }}"))
                }
                else
                {
                    appContext.getAnalyticsService().error(Exception("WebResourceResponse: ${errorResponse}"))
                }

                if (isDetached)
                {
                    return
                }

                // Failures of requests whose path contains this substring are logged but neither
                // blank the page nor show a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && request?.url?.path?.contains("piwik") == true)
                {
                    return
                }


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null && request.isForMainFrame && view != null)
                {
                    view.loadUrl("about:blank")
                }

                dialogBuilder.toast(i18n(R.string.errorUnknown)).show()
            }

            // From Lollipop on, requests to this one host get an empty 204 answer built locally
            // and are never fetched; other requests get the default handling.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse?
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    val host = request?.url?.host

                    if (host == "stats.mssrv.de")
                    {
                        return WebResourceResponse("text/plain", "utf-8", 204, "No Content", emptyMap(), ByteArrayInputStream(ByteArray(0)))
                    }
                }

                return super.shouldInterceptRequest(view, request)
            }
        }

        webView?.webChromeClient = object : WebChromeClient()
        {
            override fun onProgressChanged(view: WebView, newProgress: Int)
            {
                super.onProgressChanged(view, newProgress)
                activity?.isRefreshing = newProgress != 100
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean
            {
                // Only error-level console messages are reported, with source and line.
                if (consoleMessage?.messageLevel() == ConsoleMessage.MessageLevel.ERROR)
                {
                    appContext.getAnalyticsService().error(NitrapiErrorException("[ServerSettings] ${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})"))
                }

                return super.onConsoleMessage(consoleMessage)
            }
        }

        webView?.setBackgroundColor(Utils.getColor(getContext(), R.color.backgroundColor))
        // JavaScript and DOM storage are switched on before the presenter is attached, so the page
        // it loads runs with them.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true

        presenter?.attach(this)
    }

    private fun urlWithoutParameters(url: String): String
    {
        val endIndex = minOf(url.length, if (url.indexOf("?") != -1) url.indexOf("?") else url.length, if (url.indexOf("#") != -1) url.indexOf("#") else url.length)
        return url.substring(0, endIndex)
    }

    override fun showUrl(url: String)
    {
        webView?.loadUrl(url)
    }

    // Returns true when the back press was handled inside the WebView, and false to let the caller
    // handle it.
    override fun onBack(): Boolean
    {
        if (webView?.canGoBack() == true)
        {
            val backForwardList = webView?.copyBackForwardList() ?: return false
            // Entries that match the current URL apart from query and fragment are gone back past
            // as well. They are counted in the list first: goBack is asynchronous, so url and
            // history don't change at once. With no other entry left, back passes to the caller.
            var index = backForwardList.currentIndex - 1
            while (index >= 0 && urlWithoutParameters(backForwardList.getItemAtIndex(index)?.url ?: "") == urlWithoutParameters(webView?.url ?: ""))
            {
                index--
            }

            if (index < 0)
            {
                return false
            }

            // The step is negative: with currentIndex 4 and index 2, the view goes back two
            // entries at once.
            webView?.goBackOrForward(index - backForwardList.currentIndex)
            return true
        }

        return false
    }

    override fun onRefresh()
    {
        presenter?.loadData()
    }

    override fun onDestroy()
    {
        super.onDestroy()

        presenter?.detach()
        presenter = null
    }

    companion object
    {
        // Compared exactly with a URL's host in overrideUrl, so any other host, subdomains
        // included, opens outside the app.
        val HOST_IN_WEBVIEW = "webinterface.ralnoren.net"

        fun newInstance(serviceId: Int): ServerSettingsFragment
        {
            val serverSettingsFragment = ServerSettingsFragment()
            serverSettingsFragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return serverSettingsFragment
        }
    }
}

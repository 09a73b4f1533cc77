/*
 * Runs the login screen's OAuth flow. setup must run first: it creates the AndroidOAuth instance
 * and registers its browser and success callbacks. loadData either starts sign-in at once or
 * enables the button. Sign-in and the browser result each lock the button, show the loading
 * indicator and run the OAuth call on a new thread. Caught errors restore the button and indicator
 * on the UI thread, while success sets the Sentry user, logs analytics and opens the main view.
 */
package com.ralnoren.nitradoservermanager.login

import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.analytics.AnalyticsService
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter
import com.ralnoren.nitradoservermanager.common.preferences.PreferencesService
import com.ralnoren.nitradoservermanager.login.oauth.AndroidOAuth
import com.ralnoren.nitradoservermanager.login.oauth.Credentials
import io.sentry.Sentry
import io.sentry.event.User
import net.ralnoren.api.common.exceptions.NitrapiHttpException
import net.ralnoren.api.common.exceptions.NitrapiMaintenanceException
import net.ralnoren.api.customer.Customer

class LoginPresenter(private val analyticsService: AnalyticsService, private val preferencesService: PreferencesService, private val locale: String, private val realLocale: String) : BasePresenter<LoginView>() {

    /**
     * Stays null until setup runs, so the safe calls below do nothing if the sign-in methods are
     * called before setup.
     */
    private var oAuth: AndroidOAuth? = null

    override fun setup() {
        analyticsService.event("language_" + realLocale)
        analyticsService.logState("language", realLocale)

        oAuth = AndroidOAuth(analyticsService, preferencesService, locale)

        // The OAuth flow hands back the URL to show; view updates are posted to the UI thread and
        // the button is enabled again while the browser is open.
        oAuth?.setBrowserCallback { url: String ->
            Utils.runOnUiThread {
                view?.hideLoadingIndicator()
                view?.enableLoginButton()
                view?.showBrowserWindow(url)
            }
        }

        oAuth?.setSuccessCallback { credentials: Credentials, customer: Customer ->
            DebugLog.i("Access Token received")

            // Later Sentry reports carry the customer's id and username; the other two User fields
            // are left null.
            Sentry.getContext().user = User(customer.userId.toString(), customer.username, null, null)

            // The event name depends on whether the credentials came from an automatic login, and
            // is logged against the customer's username.
            analyticsService.eventUser(if (credentials.isAutomaticLogin) "login_auto" else "login_manual", customer.username)

            view?.goToMainView()
        }
    }

    override fun loadData() {
        // With an access token already stored, the flow starts on the same path as a button press,
        // without user input.
        if (preferencesService.getSecretString(Credentials.ACCESS_TOKEN) != null) {
            onSignInButtonClicked()
        } else {
            view?.hideLoadingIndicator()
            view?.enableLoginButton()
        }
    }

    override fun destroy() {

    }

    fun onSignInButtonClicked() {
        view?.disableLoginButton()
        view?.showLoadingIndicator()
        view?.hideError()

        // The OAuth call runs off the UI thread, and each catch branch switches back to it before
        // touching the view.
        Utils.runOnNewThread {
            try {
                this.oAuth?.startLoginFlow()
            } catch (e: NitrapiHttpException) {
                Utils.runOnUiThread {
                    view?.showNoInternetError()
                    view?.enableLoginButton()
                    view?.hideLoadingIndicator()
                }
            } catch (e: NitrapiMaintenanceException) {
                Utils.runOnUiThread {
                    view?.goToMaintenance()
                    view?.enableLoginButton()
                    view?.hideLoadingIndicator()
                }
            }
        }
    }

    fun onBrowserWindowCallback(code: String, state: String) {
        view?.disableLoginButton()
        view?.showLoadingIndicator()

        Utils.runOnNewThread {
            try {
                this.oAuth?.onBrowserResult(code, state)
            } catch (e: AndroidOAuth.StateParameterDoesNotMatchException) {
                Utils.runOnUiThread {
                    view?.showStateParameterDoesNotMatchError()
                    view?.enableLoginButton()
                    view?.hideLoadingIndicator()
                }
            } catch (e: NitrapiHttpException) {
                Utils.runOnUiThread {
                    view?.showNoInternetError()
                    view?.enableLoginButton()
                    view?.hideLoadingIndicator()
                }
            } catch (e: NitrapiMaintenanceException) {
                Utils.runOnUiThread {
                    view?.goToMaintenance()
                    view?.enableLoginButton()
                    view?.hideLoadingIndicator()
                }
            }
        }
    }

}

/*
 * Serves as the login screen's view: onCreate binds the layout views, builds a LoginPresenter from
 * analytics, preferences and the app and phone locales, and attaches it. If the launching intent's
 * data URI carries both code and state query parameters, they go to the presenter after attaching.
 * The presenter then drives the screen through the show, hide, enable and disable methods, and
 * opens a URL through showBrowserWindow. It ends by starting MainActivity or MaintenanceActivity,
 * and onDestroy detaches and drops the presenter.
 */
package com.ralnoren.nitradoservermanager.login

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.customtabs.CustomTabsIntent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.RalnorenError
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.analytics.AndroidAnalyticsService
import com.ralnoren.nitradoservermanager.common.localisation.AndroidLocalisationService
import com.ralnoren.nitradoservermanager.common.localisation.LocalisationService
import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import com.ralnoren.nitradoservermanager.common.preferences.AndroidPreferencesService
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.maintenance.MaintenanceActivity
import kotlin.jvm.JvmField

class LoginActivity : AppCompatActivity(), LoginView {

    private var presenter: LoginPresenter? = null
    private val localisation: LocalisationService = AndroidLocalisationService(this)

    @BindView(R.id.retryButton) @JvmField var retryButton: Button? = null
    @BindView(R.id.errorText) @JvmField var errorText: TextView? = null
    @BindView(R.id.progressBar) @JvmField var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        DebugLog.d("onCreate()")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        ButterKnife.bind(this)

        // ButterKnife.bind runs first, so any view method the presenter calls while attaching
        // finds the bound views set; with them still null the ?. calls would silently do nothing.
        createPresenter()
        attachPresenter()
    }

    override fun createPresenter() {
        val analyticsService = AndroidAnalyticsService(this)
        val preferencesService = AndroidPreferencesService(this)
        val appLocale = Utils.getLocale(this)
        // Locale.toString gives the language and country form, such as en_US for US English.
        val phoneLocale = resources.configuration.locale.toString()

        presenter = LoginPresenter(analyticsService, preferencesService, appLocale, phoneLocale)
    }

    override fun attachPresenter() {
        presenter?.attach(this)

        if (intent?.data != null) {
            val authCode = intent.data?.getQueryParameter("code")
            val state = intent.data?.getQueryParameter("state")

            // Both parameters are needed; a URI with only one of them is ignored, leaving the
            // presenter attached with no callback.
            if (authCode != null && state != null) {
                presenter?.onBrowserWindowCallback(authCode, state)
            }
        }
    }

    override fun showBrowserWindow(url: String) {
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(Color.BLACK)
        builder.setShowTitle(false)
        builder.setStartAnimations(this, R.anim.enter_from_right, R.anim.exit_to_left)
        builder.setExitAnimations(this, R.anim.enter_from_left, R.anim.exit_to_right)
        try {
            builder.build().launchUrl(this, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    override fun showLoadingIndicator() {
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideLoadingIndicator() {
        progressBar?.visibility = View.GONE
    }

    override fun showError(error: RalnorenError) {
        errorText?.text = error.throwable.localizedMessage
        hideLoadingIndicator()
    }

    override fun enableLoginButton() {
        retryButton?.isEnabled = true
        // Full opacity here and half opacity in disableLoginButton make the enabled state visible
        // as well.
        retryButton?.alpha = 1f
    }

    override fun disableLoginButton() {
        retryButton?.isEnabled = false
        retryButton?.alpha = 0.5f
    }

    override fun goToMainView() {
        val intent = Intent(this, MainActivity::class.java)
        // The launching intent's action and extras are carried over to MainActivity, and finish
        // removes this screen from the back stack.
        intent.action = this.intent.action
        if (this.intent.extras != null) {
            intent.putExtras(this.intent.extras!!)
        }
        startActivity(intent)
        finish()
    }

    override fun goToMaintenance() {
        val intent = Intent(this, MaintenanceActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        DebugLog.d("onResume()")
        // TaskDescription and setTaskDescription need API 21, so older versions keep the default
        // recents entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val taskDescription = ActivityManager.TaskDescription(localisation.i18n(R.string.appName), BitmapFactory.decodeResource(resources, R.drawable.ic_home), Utils.getColor(this, R.color.actionBarColor))
            setTaskDescription(taskDescription)
        }
    }

    @OnClick(R.id.retryButton) internal fun retryButton() {
        presenter?.onSignInButtonClicked()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the reference after detach makes any later click or callback through
        // presenter?. a no-op.
        presenter?.detach()
        presenter = null
    }

    override fun hideError() {
        errorText?.text = ""
    }

    override fun showNoInternetError() {
        errorText?.text = localisation.i18n(R.string.errorNoInternetConnection)
    }

    override fun showStateParameterDoesNotMatchError() {
        // A state parameter that does not match is shown to the user only as the generic unknown
        // error.
        errorText?.text = localisation.i18n(R.string.errorUnknown)
    }

    override fun refresh() {
        // not needed
    }

}

/*
 * Shows the maintenance screen, made of a message, a progress bar and a retry button, with the
 * views bound by ButterKnife. onCreate inflates the layout, binds the views, then creates and
 * attaches a MaintenancePresenter. That presenter drives the screen through the MaintenanceView
 * methods here, and retry clicks are forwarded to it. onDestroy detaches the presenter and drops
 * the reference.
 */
package com.ralnoren.nitradoservermanager.maintenance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.RalnorenError
import com.ralnoren.nitradoservermanager.login.LoginActivity
import kotlin.jvm.JvmField

class MaintenanceActivity : Activity(), MaintenanceView {
    /**
     * These fields are public through JvmField so that ButterKnife can assign them, and nullable
     * until it does. Every use goes through ?., so a call before binding does nothing.
     */
    @BindView(R.id.progressBar)
    @JvmField
    var progressBar: ProgressBar? = null
    @BindView(R.id.maintenanceText)
    @JvmField
    var maintenanceText: TextView? = null
    @BindView(R.id.retryButton)
    @JvmField
    var retryButton: Button? = null
    @BindView(R.id.toolbar)
    @JvmField
    var toolbar: Toolbar? = null

    private var presenter: MaintenancePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance)

        // Binding has to come before createPresenter, because createPresenter sets the title and
        // icon through the bound toolbar.
        ButterKnife.bind(this)

        createPresenter()
        attachPresenter()
    }

    override fun refresh() {
    }

    override fun createPresenter() {
        toolbar?.setTitle(R.string.maintenanceTitle)
        toolbar?.setNavigationIcon(R.drawable.ic_home)

        presenter = MaintenancePresenter()
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    @OnClick(R.id.retryButton)
    fun retryButton() {
        presenter?.onRetryButtonClicked()
    }

    override fun showLoadingIndicator() {
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideLoadingIndicator() {
        progressBar?.visibility = View.GONE
    }

    override fun showError(error: RalnorenError) {
        // The error's localized message replaces the maintenance text in the same view.
        maintenanceText?.text = error.throwable.localizedMessage
    }

    override fun hideRetryButton() {
        // The button stays on screen but is disabled and dimmed to half opacity instead of being
        // hidden.
        retryButton?.isEnabled = false
        retryButton?.alpha = 0.5f
    }

    override fun showRetryButton() {
        retryButton?.isEnabled = true
        retryButton?.alpha = 1f
    }

    override fun showCheckingOnlineText() {
        maintenanceText?.setText(R.string.maintenanceRetrying)
    }

    override fun showMaintenanceText() {
        maintenanceText?.setText(R.string.maintenanceText)
    }

    override fun goToLogin() {
        // finish removes this screen, so going back from login does not return to maintenance.
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once the presenter is cleared, later retry clicks find null and do nothing.
        presenter?.detach()
        presenter = null
    }
}

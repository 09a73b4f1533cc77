/*
 * Gives screens one shared lifecycle: onCreate takes the host MainActivity and its appContext and
 * creates the presenter, then onCreateView inflates and binds the layout, makes this the
 * activity's currentFragment and attaches the presenter. onDestroyView undoes the binding and
 * onDestroy drops the presenter. The loading indicator, the lazily built dialog builder and error
 * handling all go through the stored mainActivity, so they depend on it being set by initFragment
 * or onCreate first.
 */
package com.ralnoren.nitradoservermanager.common.ui

import android.content.Intent
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.Unbinder

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.RalnorenError
import com.ralnoren.nitradoservermanager.common.UnexpectedExceptionException
import com.ralnoren.nitradoservermanager.common.UnexpectedValueException
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.dialog.DialogBuilder
import com.ralnoren.nitradoservermanager.common.localisation.LocalisationService
import com.ralnoren.nitradoservermanager.common.mvp.MvpPresenter
import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import com.ralnoren.nitradoservermanager.login.LoginActivity
import com.ralnoren.nitradoservermanager.main.MainActivity

import net.ralnoren.api.common.exceptions.NitrapiAccessTokenInvalidException
import net.ralnoren.api.common.exceptions.NitrapiConcurrencyException
import net.ralnoren.api.common.exceptions.NitrapiHttpException
import net.ralnoren.api.common.exceptions.NitrapiMaintenanceException

/**
 * Base for screens hosted by MainActivity. It inflates contentView, binds views with ButterKnife,
 * and routes each RalnorenError type to a snackbar, a login redirect or a dialog.
 */
abstract class BaseFragment(@LayoutRes private val contentView: Int) : android.support.v4.app.Fragment(), NitrapiFragment, MvpView, LocalisationService {

    var mainActivity: MainActivity? = null
    /**
     * Prefers an activity injected through initFragment and falls back to the host, giving null
     * when the host is not a MainActivity; JvmName keeps this getter from clashing with
     * Fragment.getActivity() on the JVM.
     */
    @get:JvmName("getMainActivityOrHost") val activity: MainActivity? get() = mainActivity ?: getActivity() as? MainActivity

    lateinit var appContext: AppContext
        private set

    /**
     * Backing cache for dialogBuilder, built once on first access and reused for the fragment's
     * lifetime.
     */
    private var _dialogBuilder: DialogBuilder? = null
    val dialogBuilder: DialogBuilder
        get() {
            if (_dialogBuilder == null) {
                // Throws if no MainActivity has been stored yet, so dialogs must not be requested
                // before initFragment or onCreate.
                _dialogBuilder = DialogBuilder(mainActivity!!)
            }
            return _dialogBuilder!!
        }

    private var unbinder: Unbinder? = null

    private var presenter: MvpPresenter? = null

    /**
     * Set true in onStop and reset to false in onCreateView.
     */
    private var stopped: Boolean = false
    private var resuming: Boolean = false

    fun setPresenter(presenter: MvpPresenter) {
        this.presenter = presenter
    }

    /**
     * Lets the host inject its activity before the fragment's own lifecycle runs.
     */
    override fun initFragment(activity: MainActivity) {
        this.mainActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity property above is chosen over the synthetic one, so an injected activity
        // wins; the cast throws if neither gives a MainActivity.
        this.mainActivity = activity as MainActivity
        this.appContext = this.mainActivity!!.appContext

        createPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(contentView, container, false)

        // The unbinder is kept so onDestroyView can release the bindings when the view goes away.
        unbinder = ButterKnife.bind(this, v)
        stopped = false

        if (mainActivity != null) {
            mainActivity!!.currentFragment = this
        }

        attachPresenter()

        return v
    }

    override fun onStart() {
        super.onStart()

        // Skipped when the fragment is detached or has no view, because getColor needs a context.
        if (context != null && view != null) {
            view!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.backgroundColor))
        }
    }

    override fun onStop() {
        stopped = true

        super.onStop()
    }

    override fun onDestroy() {
        presenter = null

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (unbinder != null) {
            unbinder!!.unbind()
        }
    }

    /**
     * Null when no arguments were supplied; with arguments but no service_id key, Bundle.getInt
     * yields 0.
     */
    fun argServiceId(): Int? {
        return arguments?.getInt("service_id")
    }

    /**
     * Turns the activity's refresh indicator on before the subclass reloads, so the presenter only
     * has to hide it.
     */
    override fun refresh() {
        mainActivity?.isRefreshing = true
        onRefresh()
    }

    override fun getFragment(): Fragment {
        return this
    }

    /**
     * Fragment.getString throws when the fragment is detached, so this reports the case to
     * analytics and returns an empty string instead.
     */
    override fun i18n(@StringRes resId: Int): String {
        if (!isAdded) {
            appContext.analyticsService.error(UnexpectedValueException("Fragment not attached to Activity"))
            return ""
        }

        return getString(resId)
    }

    override fun i18n(@StringRes resId: Int, vararg formatArgs: Any): String {
        if (!isAdded) {
            appContext.analyticsService.error(UnexpectedValueException("Fragment not attached to Activity"))
            return ""
        }

        return getString(resId, *formatArgs)
    }

    override fun showLoadingIndicator() {
        mainActivity?.isRefreshing = true
    }

    override fun hideLoadingIndicator() {
        mainActivity?.isRefreshing = false
    }

    /**
     * HTTP failures skip analytics. The message falls back to errorUnknown when the throwable has
     * no localized text. For example, a NitrapiConcurrencyException reaches the dialog branch and
     * shows errorAlreadyRunning.
     */
    override fun showError(error: RalnorenError) {
        if (error.throwable !is NitrapiHttpException) {
            appContext.analyticsService.error(error.throwable)
        }

        var message = error.throwable.localizedMessage ?: i18n(R.string.errorUnknown)

        if (error.throwable is NitrapiHttpException) {
            // The indefinite snackbar stays until dismissed, and Retry restarts the failed task;
            // this needs mainActivity and its coordinatorLayout.
            val snackbar = Snackbar.make(mainActivity!!.findViewById(R.id.coordinatorLayout),
                    i18n(R.string.errorNoInternetConnection),
                    Snackbar.LENGTH_INDEFINITE)

            val color = Utils.getColor(context, R.color.snackbarBackground)
            snackbar.view.setBackgroundColor(color)
            snackbar.setAction(i18n(R.string.retry)) { error.task.restart() }
            snackbar.show()
        } else if (error.throwable is NitrapiAccessTokenInvalidException) {
            // Invalid tokens and maintenance both send the user to LoginActivity and finish the
            // host so back does not return here.
            val intent = Intent(context, LoginActivity::class.java)
            mainActivity?.startActivity(intent)
            mainActivity?.finish()
        } else if (error.throwable is NitrapiMaintenanceException) {
            val intent = Intent(context, LoginActivity::class.java)
            mainActivity?.startActivity(intent)
            mainActivity?.finish()
        } else {
            if (error.throwable is NitrapiConcurrencyException) {
                message = i18n(R.string.errorAlreadyRunning)
            } else if (error.throwable is UnexpectedExceptionException) {
                message = i18n(R.string.errorUnknown)
            }

            dialogBuilder.ok(message).setTitle(i18n(R.string.errorTitle)).show()
        }
    }

    override fun onBack(): Boolean {
        return false
    }

    override fun getSelectedMenuEntry(): Int {
        return -1
    }
}

/*
 * Builds the settings screen from an XML preference resource plus checkboxes generated from the
 * FCM notification settings and topics, and forwards clicks to a SettingsPresenter. The hosting
 * MainActivity hands itself over through initFragment, which creates and attaches the presenter.
 * The presenter is detached on destroy. Each time the screen pauses, the presenter is asked to
 * push the stored checkbox values.
 */
package com.ralnoren.nitradoservermanager.preference

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.preference.CheckBoxPreference
import android.support.v7.preference.PreferenceCategory
import android.support.v7.preference.PreferenceFragmentCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.RalnorenError
import com.ralnoren.nitradoservermanager.common.UnexpectedValueException
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.NitrapiFragment
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.notification.fcm.FcmSettingsManager

class SettingsFragment : PreferenceFragmentCompat(), NitrapiFragment, SettingsView {
    /**
     * Null until initFragment runs and again after onDestroy. Every use goes through ?., so clicks
     * outside that window are silently dropped.
     */
    private var presenter: SettingsPresenter? = null
    /**
     * Assigned only by initFragment and used to reach the app context for analytics, navigation
     * and the refresh indicator.
     */
    private var activity: MainActivity? = null

    override fun getFragment(): Fragment = this

    override fun refresh() {

    }

    override fun showError(error: RalnorenError) {
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // When FCM settings are not ready, the error is reported and the method returns before the
        // XML is loaded, so the screen stays empty.
        if (!FcmSettingsManager.isInitialized) {
            activity?.appContext?.analyticsService?.error(UnexpectedValueException("FCM not initialized D:"))
            return
        }
        addPreferencesFromResource(R.xml.preferences)


        preferenceScreen.findPreference("userEdit")
                .setOnPreferenceClickListener {
                    presenter?.onUserEditClicked()
                    true
                }
        preferenceScreen.findPreference("licenses")
                .setOnPreferenceClickListener {
                    presenter?.onLicensesClicked()
                    true
                }

        // Dynamically added entries reuse the layout of an existing preference
        val defaultLayout = preferenceScreen.findPreference("use_websockets").layoutResource


        // Counts the generated checkboxes so the category can be hidden when FCM supplies none.
        var notificationSettingsCount = 0

        val preferenceCategory = preferenceScreen.findPreference("infos") as PreferenceCategory

        for (notificationConfig in FcmSettingsManager.getInstance()!!.getSettings()) {
            val cb = CheckBoxPreference(context)

            // Same key that SettingsPresenter.doUpdateSubscriptions reads back, so the prefix and
            // setting name must stay in step with it.
            cb.key = "notification_" + notificationConfig.setting

            // Default true matches the fallback the presenter uses when reading, so an untouched
            // box counts as enabled.
            cb.setDefaultValue(true)
            cb.title = notificationConfig.description
            cb.layoutResource = defaultLayout

            preferenceCategory.addPreference(cb)
            notificationSettingsCount++
        }

        for (notificationConfig in FcmSettingsManager.getInstance()!!.getTopics()) {
            if (notificationConfig.topic == null) continue

            val cb = CheckBoxPreference(context)

            // Only the text before the first underscore is kept: topic "server_alerts" gives the
            // key "subscribe_server".
            cb.key = "subscribe_" + notificationConfig.topic.substring(0, notificationConfig.topic.indexOf("_"))
            cb.title = notificationConfig.description
            cb.setDefaultValue(notificationConfig.isAutoSubscribe)
            cb.layoutResource = defaultLayout

            preferenceCategory.addPreference(cb)
            notificationSettingsCount++
        }

        if (notificationSettingsCount == 0) {
            preferenceCategory.isVisible = false
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,

            container: ViewGroup?,

            savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState);

        view?.setBackgroundColor(Utils.getColor(context, R.color.backgroundColor))


        listView.setPadding(0, 0, 0, 0);
        return view;
    }

    override fun createPresenter() {
        // Dereferences activity with !!, so initFragment has to assign activity before calling
        // this.
        presenter = SettingsPresenter(this.activity!!.appContext)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun initFragment(activity: MainActivity) {
        this.activity = activity
        this.createPresenter()
        this.attachPresenter()
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navSettings
    }

    override fun getTitle(): Int {
        return R.string.navSettings
    }


    override fun onPause() {
        super.onPause()

        // Pushes the checkbox values whenever the screen goes to the background, so changes apply
        // without a save action.
        presenter?.doUpdateSubscriptions()
    }

    override fun onBack(): Boolean {
        return false
    }

    override fun onRefresh() {
        hideLoadingIndicator()
    }

    override fun showLoadingIndicator() {
        activity?.isRefreshing = true
    }

    override fun hideLoadingIndicator() {
        activity?.isRefreshing = false
    }

    override fun showLicensesDialog() {
        val dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_licenses, null)

        // The cast expects the root of the dialog layout to be a WebView, which then shows a page
        // bundled in the app assets.
        val wv = dialogView as WebView
        wv.loadUrl("file:///android_asset/open_source_licenses.html")

        // If the fragment is no longer attached to an activity, the method returns without showing
        // a dialog.
        AlertDialog.Builder(getActivity() ?: return)
                .setTitle(getString(R.string.prefLicenses))
                .setView(wv)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    override fun showUserEdit() {
        activity?.appContext?.navigator?.goTo(UserDataFragment.newInstance())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached first, then cleared, so later presenter?. calls do nothing.
        presenter?.detach()
        presenter = null
    }

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}

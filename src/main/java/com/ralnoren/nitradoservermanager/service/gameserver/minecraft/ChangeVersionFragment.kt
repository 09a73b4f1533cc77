/*
 * Shows the versions available for a Minecraft service in a spinner and preselects the one marked
 * as installed. Pressing save sends the selected version's md5 to ChangeVersionPresenter, which
 * performs the change. The presenter gets the service id from the fragment arguments. It calls
 * showVersions when a version list exists, or showMinecraftVersionError when none does, and
 * onDestroy detaches it.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import android.widget.ArrayAdapter
import android.widget.Spinner

import butterknife.BindView
import butterknife.OnClick

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import net.ralnoren.api.services.gameservers.minecraft.Version

class ChangeVersionFragment : BaseFragment(R.layout.fragment_minecraft_changeversion), ChangeVersionView {

    private var presenter: ChangeVersionPresenter? = null

    companion object {
        fun newInstance(serviceId: Int): ChangeVersionFragment {
            val fragment = ChangeVersionFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }


    override fun createPresenter() {
        // A missing service id argument becomes -1.
        presenter = ChangeVersionPresenter(appContext, argServiceId() ?: -1)
    }


    override fun attachPresenter() {
        presenter?.attach(this)
    }


    @BindView(R.id.versionSpinner) @JvmField var versionSpinner: Spinner? = null


    override fun showVersions(versions: Array<Version>) {
        // activity!! throws if the fragment is not attached when the versions arrive.
        versionSpinner?.adapter = ArrayAdapter(
            activity!!,
            R.layout.item_list,
            versions
        )

        // Preselect the currently installed version
        for ((i, v) in versions.withIndex()) {
            // The first installed entry wins, and if none is installed the spinner keeps its
            // default position.
            if (v.isInstalled) {
                versionSpinner?.setSelection(i)
                break
            }
        }
    }


    @OnClick(R.id.saveButton)
    fun saveButton() {
        // Only the md5 of the selected version is sent. Without a selection (no version list, or
        // not loaded yet) nothing is saved.
        presenter?.onSaveButtonClicked((versionSpinner?.selectedItem as? Version ?: return).md5)
    }

    /**
     * The presenter shows this instead of the spinner contents when the loaded data has no version
     * list.
     */
    override fun showMinecraftVersionError() {
        dialogBuilder
            .ok(i18n(R.string.minecraftVersionError))
            .setTitle(i18n(R.string.errorTitle))
            .show()
    }

    override fun showSettingsSaved() {
        dialogBuilder.toast(i18n(R.string.minecraftSettingsSaved)).show()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter?.detach()
        // With the presenter cleared, later refresh or save calls do nothing.
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navChangeVersion
    }

    override fun getTitle(): Int {
        return R.string.navChangeVersion
    }
}

/*
 * Shows a Minecraft service's BungeeCord settings (enabled flag, only flag, firewall status and
 * firewall IP) and sends edits back through BungeeCordPresenter. The presenter is built from the
 * service id in the fragment arguments and attached to this fragment. After loading, it calls
 * showStatuses, showBungeeCord and showStatus in that order, because the spinner needs its adapter
 * before an index can be selected. The save button reads the widgets and passes their values to
 * the presenter, and onDestroy detaches and drops it.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import net.ralnoren.api.services.gameservers.minecraft.BungeeCord

class BungeeCordFragment : BaseFragment(R.layout.fragment_minecraft_bungeecord), BungeeCordView {

    private var presenter: BungeeCordPresenter? = null

    companion object {
        /**
         * The service id goes into the arguments so that createPresenter can read it back with
         * argServiceId after the fragment is recreated.
         */
        fun newInstance(serviceId: Int): BungeeCordFragment {
            val fragment = BungeeCordFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }


    override fun createPresenter() {
        // A missing service id argument becomes -1.
        presenter = BungeeCordPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }


    @BindView(R.id.enabledBox) @JvmField var enabledBox: CheckBox? = null
    @BindView(R.id.onlyBox) @JvmField var onlyBox: CheckBox? = null
    @BindView(R.id.firewallSpinner) @JvmField var firewallSpinner: Spinner? = null
    @BindView(R.id.firewallIpText) @JvmField var firewallIpText: TextView? = null
    @BindView(R.id.saveButton) @JvmField var saveButton: Button? = null


    override fun showBungeeCord(bungeeCord: BungeeCord) {
        enabledBox?.isChecked = bungeeCord.isEnabled
        onlyBox?.isChecked = bungeeCord.isOnly
        firewallIpText?.text = bungeeCord.firewallIp
    }


    override fun showStatuses(statuses: List<BungeeCord.FirewallStatus>) {
        // A new adapter is built on each call, and activity!! throws if the fragment is not
        // attached to an activity.
        firewallSpinner?.adapter = ArrayAdapter(
            activity!!,
            R.layout.item_list,
            statuses
        )
        // The IP field is only editable while the "on IP" firewall status is selected
        firewallSpinner?.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // This runs on every selection, whether loaded or picked by the user, so the IP
                // field follows whichever status is shown.
                firewallIpText?.isEnabled = firewallSpinner?.selectedItem == BungeeCord.FirewallStatus.ON_IP
            }
        }
    }

    override fun showStatus(status: Int) {
        // The status is an index into the list last given to showStatuses, so the adapter must
        // already be set.
        firewallSpinner?.setSelection(status)
    }

    @OnClick(R.id.saveButton)
    fun saveButton() {
        // A missing checkbox is sent as false. Without a selected status (data not loaded yet)
        // nothing is saved.
        presenter?.onSaveButtonClicked(enabledBox?.isChecked ?: false, onlyBox?.isChecked ?: false, firewallSpinner?.selectedItem as? BungeeCord.FirewallStatus ?: return, firewallIpText?.text.toString())
    }

    override fun showSettingsSaved() {
        // This confirms a save after the presenter reports that the change call has finished.
        dialogBuilder.toast(i18n(R.string.minecraftSettingsSaved)).show()
    }


    /**
     * The inputs and the save button are disabled rather than removed, so the loaded values stay
     * visible.
     */
    override fun hideWriteButtons() {
        enabledBox?.isEnabled = false
        onlyBox?.isEnabled = false
        firewallSpinner?.isEnabled = false
        firewallIpText?.isEnabled = false
        saveButton?.isEnabled = false
    }


    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter?.detach()
        // With the presenter cleared, later refresh or save calls on this fragment do nothing.
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navBungeeCord
    }

    override fun getTitle(): Int {
        return R.string.navBungeecord
    }
}

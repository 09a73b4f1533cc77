/*
 * Shows a Minecraft server's players in four tabs (online, operators, whitelist, banlist) and
 * turns taps and the add button into dialogs that send server console commands through the
 * presenter. The presenter is built and attached through the base fragment's hooks and hands back
 * a PlayerData to showData, which builds the tabs once and then binds adapters and click handlers
 * on every call. Item clicks go back to the presenter, which answers with one of the ask methods,
 * and confirmed dialogs end in sendCommandAndRefresh. Scroll listeners added in onResume and
 * removed in onPause keep pull-to-refresh limited to the current list being at its top, and the
 * presenter is detached and cleared in onDestroy, so every callback reaches it through a null-safe
 * call.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TabHost
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.dialog.ListDialogOption
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import net.ralnoren.api.addons.Player
import net.ralnoren.api.services.gameservers.Query

/**
 * Acts as the MinecraftPlayerView for MinecraftPlayerPresenter; the views below are filled by
 * ButterKnife and stay nullable, so every access is guarded.
 */
class MinecraftPlayerFragment : BaseFragment(R.layout.fragment_minecraft_player), MinecraftPlayerView {

    @BindView(R.id.tabHost)
    @JvmField
    var tabHost: TabHost? = null

    @BindView(R.id.onlinePlayerList)
    @JvmField
    var onlinePlayerList: ListView? = null

    @BindView(R.id.operatorsList)
    @JvmField
    var operatorsList: ListView? = null

    @BindView(R.id.whitelistList)
    @JvmField
    var whitelistList: ListView? = null

    @BindView(R.id.banlistList)
    @JvmField
    var banlistList: ListView? = null

    @BindView(R.id.addButton)
    @JvmField
    var addButton: Button? = null

    @BindView(R.id.emptyOnlineText)
    @JvmField
    var emptyOnlineText: TextView? = null

    @BindView(R.id.emptyOperatorsText)
    @JvmField
    var emptyOperatorsText: TextView? = null

    @BindView(R.id.emptyWhitelistText)
    @JvmField
    var emptyWhitelistText: TextView? = null

    @BindView(R.id.emptyBanlistText)
    @JvmField
    var emptyBanlistText: TextView? = null

    var presenter: MinecraftPlayerPresenter? = null

    override fun createPresenter() {
        // A missing service id argument is passed on as -1 rather than failing here.
        presenter = MinecraftPlayerPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showData(data: PlayerData) {
        tabHost?.visibility = View.VISIBLE
        // setup must run before tabs are added to a TabHost that is not hosted by a TabActivity;
        // it is repeated on each call, but tabs are only added once.
        tabHost?.setup()

        // Tabs are only created on the first call
        if (tabHost != null && tabHost!!.tabWidget != null && tabHost!!.tabWidget.tabCount == 0) {
            var tabSpec: TabHost.TabSpec?
            tabSpec = tabHost?.newTabSpec(TAB_ONLINE)?.setIndicator(i18n(R.string.playersOnline))?.setContent(R.id.onlinePlayerLayout)
            tabHost?.addTab(tabSpec)
            tabSpec = tabHost?.newTabSpec(TAB_OPS)?.setIndicator(i18n(R.string.playersOperators))?.setContent(R.id.operatorsLayout)
            tabHost?.addTab(tabSpec)
            tabSpec = tabHost?.newTabSpec(TAB_WHITELIST)?.setIndicator(i18n(R.string.playersWhitelist))?.setContent(R.id.whitelistLayout)
            tabHost?.addTab(tabSpec)
            tabSpec = tabHost?.newTabSpec(TAB_BANLIST)?.setIndicator(i18n(R.string.playersBanlist))?.setContent(R.id.banlistLayout)
            tabHost?.addTab(tabSpec)
            // The online tab has no add action, so the button is hidden there, and the refresh
            // check is redone because each tab has its own scroll position.
            tabHost?.setOnTabChangedListener(object : TabHost.OnTabChangeListener {
                override fun onTabChanged(s: String?) {
                    if (s == TAB_ONLINE) {
                        addButton?.visibility = View.GONE
                    } else {
                        addButton?.visibility = View.VISIBLE
                    }
                    updateRefreshAbility()
                }
            })
        }
        // Tab changes after the first call keep their selection and the listener only fires on a
        // change, so button visibility is set again here to match the current tab; a null tag or
        // the online tab hides it.
        if (tabHost?.currentTabTag != null && tabHost?.currentTabTag != TAB_ONLINE) {
            addButton?.visibility = View.VISIBLE
        } else {
            addButton?.visibility = View.GONE
        }

        onlinePlayerList?.setEmptyView(emptyOnlineText)
        operatorsList?.setEmptyView(emptyOperatorsText)
        whitelistList?.setEmptyView(emptyWhitelistText)
        banlistList?.setEmptyView(emptyBanlistText)

        // The click handler below captures this same data snapshot, so a tapped position always
        // indexes the array the adapter is showing.
        onlinePlayerList?.adapter = ArrayAdapter<Any>(activity, android.R.layout.simple_list_item_1, data.online)
        onlinePlayerList?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (presenter != null) {
                val player = data.online[position]
                presenter!!.onOnlinePlayerClicked(player)
            }
        }
        // The other three lists go through fillList, which turns a null array into an empty one so
        // the matching empty text appears instead.
        fillList(operatorsList, data.ops)
        fillList(whitelistList, data.whitelist)
        fillList(banlistList, data.banlist)
        operatorsList?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (presenter != null) {
                val player = data.ops[position]
                presenter!!.onOperatorsPlayerClicked(player)
            }
        }
        whitelistList?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (presenter != null) {
                val player = data.whitelist[position]
                presenter!!.onWhitelistPlayerClicked(player)
            }
        }
        banlistList?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (presenter != null) {
                val player = data.banlist[position]
                presenter!!.onBanlistPlayerClicked(player)
            }
        }
    }

    /**
     * Leaves a null ListView alone and gives an empty adapter for null players, which lets
     * setEmptyView show its text.
     */
    private fun fillList(layout: ListView?, players: Array<Player>?) {
        val list = players ?: arrayOf()
        if (layout != null) {
            layout.adapter = ArrayAdapter<Any>(activity, android.R.layout.simple_list_item_1, list)
        }
    }

    @OnClick(R.id.addButton)
    internal fun addButton() {
        // The tab index follows the order of addTab in showData: 0 online (button hidden), 1
        // operators, 2 whitelist, 3 banlist; for example entering Steve on the whitelist tab asks
        // the presenter to check the name and then send "whitelist add Steve".
        when (tabHost?.currentTab) {
            1 -> dialogBuilder.yesNoText(i18n(R.string.playersOp))
                    .setHint(i18n(R.string.playersName))
                    .setCallback { result ->
                        presenter?.checkUsernameAndSendCommand(result, "op $result")
                    }
                    .show()
            2 -> dialogBuilder.yesNoText(i18n(R.string.playersWhitelistAsk))
                    .setHint(i18n(R.string.playersName))
                    .setCallback { result ->
                        presenter?.checkUsernameAndSendCommand(result, "whitelist add $result")
                    }
                    .show()
            3 -> dialogBuilder.yesNoText(i18n(R.string.playersBan))
                    .setHint(i18n(R.string.playersName))
                    .setCallback { player ->
                        presenter?.checkUsername(player, Runnable {
                            dialogBuilder.yesNoText(i18n(R.string.playersBanPlayer, player))
                                    .setHint(i18n(R.string.playersReason))
                                    .setCallback { reason ->
                                        presenter?.sendCommandAndRefresh("ban $player $reason")
                                    }
                                    .show()
                        })
                    }
                    .show()
        }
    }

    /**
     * Online players get a list dialog whose first option flips between op and deop based on isOp,
     * followed by kick and ban options that each ask for a reason.
     */
    override fun askOnlineAction(player: Query.Player, isOp: Boolean) {
        val dialog = dialogBuilder.list(i18n(R.string.playersTitle, player))

        dialog.addOption(ListDialogOption(i18n(if (isOp) R.string.playersActionDeop else R.string.playersActionOp), {
            if (isOp) {
                dialogBuilder.yesNo(i18n(R.string.playersDeop, player.name))
                        .setCallback({ presenter?.sendCommandAndRefresh("deop " + player.name) })
                        .show()
            } else {
                dialogBuilder.yesNo(i18n(R.string.playersOpPlayer, player.name))
                        .setCallback({ presenter?.sendCommandAndRefresh("op " + player.name) })
                        .show()
            }
        }))

        dialog.addOption(ListDialogOption(i18n(R.string.playersActionKick), {
            dialogBuilder.yesNoText(i18n(R.string.playersKick, player.name))
                    .setHint(i18n(R.string.playersReason))
                    .setCallback({ reason -> presenter?.sendCommandAndRefresh("kick " + player.name + " " + reason) })
                    .show()
        }))

        dialog.addOption(ListDialogOption(i18n(R.string.playersActionBan), {
            dialogBuilder.yesNoText(i18n(R.string.playersBanPlayer, player.name))
                    .setHint(i18n(R.string.playersReason))
                    .setCallback({ reason -> presenter?.sendCommandAndRefresh("ban " + player.name + " " + reason) })
                    .show()
        }))
        dialog.show()
    }

    /**
     * Each ask method confirms with a yes/no dialog and sends the command that undoes list
     * membership: deop, whitelist remove or pardon.
     */
    override fun askDeopPlayer(player: Player) {
        dialogBuilder.yesNo(i18n(R.string.playersDeop, player.name))
                .setCallback({ presenter?.sendCommandAndRefresh("deop " + player.name) })
                .show()
    }

    override fun askRemoveFromWhitelist(player: Player) {
        dialogBuilder.yesNo(i18n(R.string.playersRemoveFromWhitelist, player.name))
                .setCallback({ presenter?.sendCommandAndRefresh("whitelist remove " + player.name) })
                .show()
    }

    override fun askRemoveFromBanlist(player: Player) {
        dialogBuilder.yesNo(i18n(R.string.playersPardon, player.name))
                .setCallback({ presenter?.sendCommandAndRefresh("pardon " + player.name) })
                .show()
    }

    /**
     * Shown by the presenter when a name typed into one of the add dialogs cannot be found.
     */
    override fun showUsernameNotFound(user: String) {
        dialogBuilder.ok(i18n(R.string.playersUsernameNotFound, user)).show()
    }

    /**
     * The listener instances are kept so onPause can remove exactly the ones that onResume
     * registered on each list's tree observer.
     */
    private var onlinePlayerScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var operatorsScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var whitelistScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var banlistScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun onResume() {
        super.onResume()
        // A fresh set is registered on every resume; overwriting the fields is only sound because
        // onPause removed the previous set.
        onlinePlayerScrollChangedListener = addScrollChangedListener(onlinePlayerList)
        operatorsScrollChangedListener = addScrollChangedListener(operatorsList)
        whitelistScrollChangedListener = addScrollChangedListener(whitelistList)
        banlistScrollChangedListener = addScrollChangedListener(banlistList)
    }

    private fun addScrollChangedListener(listView: ListView?): ViewTreeObserver.OnScrollChangedListener {
        // Any scroll on the list's tree observer recomputes refresh ability for whichever tab is
        // current, not only for this list.
        val listener = ViewTreeObserver.OnScrollChangedListener { updateRefreshAbility() }
        listView?.viewTreeObserver?.addOnScrollChangedListener(listener)
        return listener
    }

    private fun updateRefreshAbility() {
        // Before the tabs exist there is no current tag, so refresh ability is left unchanged.
        if (tabHost != null && tabHost!!.currentTabTag != null) {
            val tabTag = tabHost!!.currentTabTag
            if (tabTag == TAB_ONLINE) {
                updateRefreshAbility(onlinePlayerList)
            } else if (tabTag == TAB_OPS) {
                updateRefreshAbility(operatorsList)
            } else if (tabTag == TAB_WHITELIST) {
                updateRefreshAbility(whitelistList)
            } else if (tabTag == TAB_BANLIST) {
                updateRefreshAbility(banlistList)
            }
        }
    }

    // Pull-to-refresh is only allowed while the list is scrolled to the very top
    private fun updateRefreshAbility(listView: ListView?) {
        activity?.let {
            // The list counts as at the top only when its first row is visible and its first child
            // sits at top 0, or it has no children; for example a list scrolled 10px down has a
            // first child at top -10, so refresh is turned off.
            it.setRefreshEnabled(listView != null && listView.firstVisiblePosition == 0 && (listView.childCount == 0 || listView.getChildAt(0).top == 0))
        }
    }

    override fun onPause() {
        super.onPause()
        Utils.removeTreeObserverListeners(onlinePlayerList, onlinePlayerScrollChangedListener)
        Utils.removeTreeObserverListeners(operatorsList, operatorsScrollChangedListener)
        Utils.removeTreeObserverListeners(whitelistList, whitelistScrollChangedListener)
        Utils.removeTreeObserverListeners(banlistList, banlistScrollChangedListener)
    }

    override fun onRefresh() {
        // Reloading through the presenter leads back to showData, which reuses the existing tabs
        // and rebinds the lists.
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detach comes before clearing the field, and afterwards every pending dialog callback
        // becomes a no-op through presenter?.
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int
        = R.id.navPlayers

    override fun getTitle(): Int
        = R.string.navPlayers

    companion object {
        /**
         * These tags tie each tab spec to the change listener, the add button check and the
         * refresh lookup.
         */
        private val TAB_ONLINE = "tab_online"
        private val TAB_OPS = "tab_ops"
        private val TAB_WHITELIST = "tab_whitelist"
        private val TAB_BANLIST = "tab_banlist"

        /**
         * The service id is stored in the fragment arguments, where createPresenter reads it back
         * through argServiceId.
         */
        fun newInstance(serviceId: Int): MinecraftPlayerFragment {
            val fragment = MinecraftPlayerFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }
}

/*
 * Lists a Minecraft server's worlds and world backups in an expandable list and turns taps into
 * backup actions. showMinecraft builds two groups, worlds first and backups second, each keyed by
 * its string resource id. It installs a tap handler only when write access is granted. Tapping a
 * world asks whether to back it up. Tapping a backup offers restore, delete or cancel, and each
 * confirmed choice goes to WorldManagerPresenter. onResume registers a scroll listener through
 * Utils and onPause removes it again.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import android.view.ViewTreeObserver
import android.widget.ExpandableListView

import butterknife.BindView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.dialog.ListDialog
import com.ralnoren.nitradoservermanager.common.dialog.ListDialogOption
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import kotlin.jvm.JvmField

import net.ralnoren.api.services.gameservers.minecraft.Minecraft
import net.ralnoren.api.services.gameservers.minecraft.World

class WorldManagerFragment : BaseFragment(R.layout.fragment_minecraft_worlds), WorldManagerView {

    /**
     * Holds the listener returned in onResume so onPause can remove that same instance.
     */
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    @BindView(R.id.worldList)
    @JvmField
    var worldList : ExpandableListView? = null

    var presenter: WorldManagerPresenter? = null

    override fun createPresenter() {
        this.presenter = WorldManagerPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showMinecraft(minecraft: Minecraft, writeAccess: Boolean) {
        // The order fixes the group indexes: 0 is worlds and 1 is backups, which the click handler
        // relies on.
        val groups: ArrayList<Int> = ArrayList<Int>().apply {
            add(R.string.worldWorlds)
            add(R.string.worldBackups)
        }
        // Keys match the entries in groups, and the arrays are copied into ArrayLists for the
        // adapter.
        val children: HashMap<Int, ArrayList<World>> = HashMap<Int, ArrayList<World>>().apply {
            this[R.string.worldWorlds] = ArrayList(minecraft.allWorlds.asList())
            this[R.string.worldBackups] = ArrayList(minecraft.worldBackups.asList())
        }
        worldList?.setGroupIndicator(null)
        worldList?.setAdapter(WorldAdapter(context, groups, children))
        // Expands every group so both lists are open without a tap.
        for (i in 0 until groups.size) {
            worldList?.expandGroup(i)
        }
        if(writeAccess) {
            worldList?.setOnChildClickListener { _, _, groupPosition, childPosition, id ->
                if (groupPosition == 0) {
                    val world = minecraft.allWorlds[childPosition]
                    askCreateBackup(world)
                } else {
                    val world = minecraft.worldBackups[childPosition]
                    askRestoreAction(world)
                }
                // Returning true reports the click as handled.
                true
            }
        }
    }

    private fun askRestoreAction(world: World) {
        // The title shows the backup's timestamp as formatted by WorldAdapter.formatTimestamp.
        val dialog: ListDialog = dialogBuilder.list(i18n(R.string.worldBackupTitle, WorldAdapter.formatTimestamp(world.timestamp)))
        dialog.addOption(ListDialogOption(i18n(R.string.worldActionRestore),{
            presenter?.doRestore(world)
        }))
        // Deleting needs a second yes/no confirmation, while restore is passed to the presenter
        // straight away.
        dialog.addOption(ListDialogOption(i18n(R.string.worldActionDelete),{
            dialogBuilder.yesNo(i18n(R.string.worldBackupDelete, WorldAdapter.formatTimestamp(world.timestamp)))
                    .setCallback({
                        presenter?.doDelete(world)
                    })
                    .show()
        }))
        // Cancel runs no action of its own.
        dialog.addOption(ListDialogOption(i18n(R.string.cancel),{ }))
        dialog.show()
    }

    private fun askCreateBackup(world: World) {
        // The question names the world through world.world, and the presenter is only called from
        // the dialog callback.
        dialogBuilder.yesNo(i18n(R.string.worldBackupQuestion, world.world))
                .setCallback({
                    presenter?.doCreate(world)
                })
                .show()
    }

    override fun showCreatingBackup() {
        dialogBuilder.toast(i18n(R.string.worldBackupMessage)).show()
    }

    override fun showDeletingBackup() {
        dialogBuilder.toast(i18n(R.string.worldBackupDeleteMessage)).show()
    }

    override fun showRestoringBackup() {
        dialogBuilder.toast(i18n(R.string.worldBackupRestoreMessage)).show()
    }

    override fun onResume() {
        super.onResume()
        // Keeps the returned listener so it can be removed in onPause.
        onScrollChangedListener = Utils.enableRefreshOnlyWhenAtTop(activity, worldList)
    }

    override fun onPause() {
        super.onPause()
        Utils.removeTreeObserverListeners(worldList, onScrollChangedListener)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After detaching, the null field makes any pending dialog callbacks and refreshes no-ops.
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navWorldManager
    }

    override fun getTitle(): Int {
        return R.string.navWorldManager
    }

    companion object {
        fun newInstance(serviceId: Int): WorldManagerFragment {
            val fragment = WorldManagerFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }
}

/*
 * Builds the navigation drawer menu from the selected service's type, status, permissions and
 * features, and routes taps on that menu to screens. A builder made by start first empties the
 * drawer menu; fluent calls then add items, groups and submenus. Each new item goes into the open
 * submenu if there is one, otherwise the top level, and into the current group. service saves the
 * service in a companion field that menuEntrySelected reads later when it creates fragments, so
 * service must run before any service-specific entry can be tapped.
 */
package com.ralnoren.nitradoservermanager.common.menu

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.support.annotation.StringRes
import android.support.design.widget.NavigationView
import android.view.Menu
import android.view.SubMenu

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.localisation.AndroidLocalisationService
import com.ralnoren.nitradoservermanager.common.ui.FontAwesome
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.order.DimensionsPricingFragment
import com.ralnoren.nitradoservermanager.order.ExtendFragment
import com.ralnoren.nitradoservermanager.order.OrderServiceFragment
import com.ralnoren.nitradoservermanager.order.PartsPricingFragment
import com.ralnoren.nitradoservermanager.payment.AccountOverviewFragment
import com.ralnoren.nitradoservermanager.payment.ChargeFragment
import com.ralnoren.nitradoservermanager.payment.PaymentFragment
import com.ralnoren.nitradoservermanager.preference.SettingsFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.BackupFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.BootLogsFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.CloudserverGraphFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.PtrFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.ReinstallFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.RescueModeFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.SshKeysFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.TrafficStatisticsFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.VncFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.app.AppDetailFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.app.AppsFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.app.AvailableAppsFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.app.InstallAppFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.firewall.FirewallFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.firewall.FirewallRuleAddFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.systemd.SystemdDetailFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.systemd.SystemdFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.systemd.SystemdJournaldFragment
import com.ralnoren.nitradoservermanager.service.eventlog.EventLogFragment
import com.ralnoren.nitradoservermanager.service.filemanager.FileManagerFragment
import com.ralnoren.nitradoservermanager.service.gameserver.ConfigFilesFragment
import com.ralnoren.nitradoservermanager.service.gameserver.ConsoleFragment
import com.ralnoren.nitradoservermanager.service.gameserver.GameserverGraphFragment
import com.ralnoren.nitradoservermanager.service.gameserver.GameswitchingFragment
import com.ralnoren.nitradoservermanager.service.gameserver.LogFilesFragment
import com.ralnoren.nitradoservermanager.service.gameserver.PlayerFragment
import com.ralnoren.nitradoservermanager.service.gameserver.ServerSettingsFragment
import com.ralnoren.nitradoservermanager.service.gameserver.minecraft.BungeeCordFragment
import com.ralnoren.nitradoservermanager.service.gameserver.minecraft.ChangeVersionFragment
import com.ralnoren.nitradoservermanager.service.gameserver.minecraft.McMyAdminFragment
import com.ralnoren.nitradoservermanager.service.gameserver.minecraft.MinecraftPlayerFragment
import com.ralnoren.nitradoservermanager.service.gameserver.minecraft.OverviewMapFragment
import com.ralnoren.nitradoservermanager.service.gameserver.minecraft.RemoteToolkitFragment
import com.ralnoren.nitradoservermanager.service.gameserver.minecraft.WorldManagerFragment

import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.services.Role
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.minecraft.Minecraft

/**
 * Holds the drawer view and the id of the entry to show as checked. customer is passed to
 * Utils.canExtend, and the optional Minecraft details decide the Minecraft submenu.
 */
class MenuBuilder private constructor(private val view: NavigationView, private val selected: Int, private val customer: Customer, private val currentMinecraft: Minecraft?) {
    private val localisation: AndroidLocalisationService
    private val menu: Menu
    /**
     * Open submenu. Null means items are added to the top-level menu.
     */
    private var currentMenu: SubMenu? = null
    /**
     * Group id for new items. The value -1 means no group, and item turns it into Menu.NONE.
     */
    private var currentGroup: Int = 0

    companion object {
        /**
         * Shared by every builder and kept after a builder is gone. service writes it and
         * menuEntrySelected reads it, so a tap routes to whichever service was built into the menu
         * last.
         */
        private var currentService: Service? = null

        /**
         * Clears the drawer menu on the new builder so each build starts empty instead of adding
         * to the entries from an earlier build.
         */
        fun start(view: NavigationView, selected: Int, customer: Customer, currentMinecraft: Minecraft?): MenuBuilder {
            val builder = MenuBuilder(view, selected, customer, currentMinecraft)
            builder.clear()
            return builder
        }

        /**
         * Turns a tapped menu id into navigation. Service-specific entries read currentService
         * with !!, which throws a NullPointerException if service was never called or was last
         * called with null. Ids not matched here do nothing.
         */
        fun menuEntrySelected(activity: MainActivity, id: Int) {
            when (id) {
                // These two entries go back to an existing screen named by a string instead of
                // creating a new fragment.
                R.id.navDashboard -> activity.goBackTo("Dashboard")
                R.id.navServices -> activity.goBackTo("com.ralnoren.nitradoservermanager.service.ServiceListFragment")

                R.id.navCloudserverGraphs -> activity.goTo(CloudserverGraphFragment.newInstance(currentService!!.id), CloudserverGraphFragment::class.java)
                R.id.navCloudserverTrafficStatistics -> activity.goTo(TrafficStatisticsFragment.newInstance(currentService!!.id), TrafficStatisticsFragment::class.java)
                R.id.navCloudserverBootLogs -> activity.goTo(BootLogsFragment.newInstance(currentService!!.id), BootLogsFragment::class.java)
                R.id.navCloudserverPtrRecords -> activity.goTo(PtrFragment.newInstance(currentService!!.id), PtrFragment::class.java)
                R.id.navCloudserverVncConsole -> activity.goTo(VncFragment.newInstance(currentService!!.id), VncFragment::class.java)
                R.id.navCloudserverFirewallRules -> activity.goTo(FirewallFragment.newInstance(currentService!!.id), FirewallFragment::class.java, FirewallRuleAddFragment::class.java)
                R.id.navCloudserverBackups -> activity.goTo(BackupFragment.newInstance(currentService!!.id), BackupFragment::class.java)
                R.id.navCloudserverPublicKeys -> activity.goTo(SshKeysFragment.newInstance(currentService!!.id), SshKeysFragment::class.java)
                R.id.navCloudserverApps -> activity.goTo(AppsFragment.newInstance(currentService!!.id), AppsFragment::class.java, AppDetailFragment::class.java, AvailableAppsFragment::class.java, InstallAppFragment::class.java)
                R.id.navCloudserverSystemd -> activity.goTo(SystemdFragment.newInstance(currentService!!.id), SystemdFragment::class.java, SystemdDetailFragment::class.java)
                R.id.navCloudserverSystemdJournal -> activity.goTo(SystemdJournaldFragment.newInstance(currentService!!.id), SystemdJournaldFragment::class.java)
                R.id.navCloudserverRescueMode -> activity.goTo(RescueModeFragment.newInstance(currentService!!.id), RescueModeFragment::class.java)
                R.id.navCloudserverReinstall -> activity.goTo(ReinstallFragment.newInstance(currentService!!.id), ReinstallFragment::class.java)
                R.id.navGameserverGraphs -> activity.goTo(GameserverGraphFragment.newInstance(currentService!!.id), GameserverGraphFragment::class.java)
                R.id.navEventLogs -> activity.goTo(EventLogFragment.newInstance(currentService!!.id), EventLogFragment::class.java)
                R.id.navLogFiles -> activity.goTo(LogFilesFragment.newInstance(currentService!!.id), LogFilesFragment::class.java)
                R.id.navServerSettings -> activity.goTo(ServerSettingsFragment.newInstance(currentService!!.id), ServerSettingsFragment::class.java)
                R.id.navConfigFiles -> activity.goTo(ConfigFilesFragment.newInstance(currentService!!.id), ConfigFilesFragment::class.java)
                R.id.navGameswitching -> activity.goTo(GameswitchingFragment.newInstance(currentService!!.id), GameswitchingFragment::class.java)
                R.id.navConsole -> activity.goTo(ConsoleFragment.newInstance(currentService!!.id), ConsoleFragment::class.java)
                R.id.navFileManager -> activity.goTo(FileManagerFragment.newInstance(currentService!!.id), FileManagerFragment::class.java)
                R.id.navPlayers -> activity.goTo(MinecraftPlayerFragment.newInstance(currentService!!.id), MinecraftPlayerFragment::class.java)
                R.id.navOverviewmap -> activity.goTo(OverviewMapFragment.newInstance(currentService!!.id), OverviewMapFragment::class.java)
                R.id.navWorldManager -> activity.goTo(WorldManagerFragment.newInstance(currentService!!.id), WorldManagerFragment::class.java)
                R.id.navBungeeCord -> activity.goTo(BungeeCordFragment.newInstance(currentService!!.id), BungeeCordFragment::class.java)
                R.id.navMcMyAdmin -> activity.goTo(McMyAdminFragment.newInstance(currentService!!.id), McMyAdminFragment::class.java)
                R.id.navRemoteToolkit -> activity.goTo(RemoteToolkitFragment.newInstance(currentService!!.id), RemoteToolkitFragment::class.java)
                R.id.navChangeVersion -> activity.goTo(ChangeVersionFragment.newInstance(currentService!!.id), ChangeVersionFragment::class.java)
                R.id.navGeneralPlayers -> activity.goTo(PlayerFragment.newInstance(currentService!!.id), PlayerFragment::class.java)

                // Only this entry passes the whole service and not just its id. A
                // NitrapiErrorException raised here is sent to the analytics service instead of
                // propagating, and no navigation takes place.
                R.id.navExtend -> try {
                    activity.goTo(ExtendFragment.newInstance(currentService!!), ExtendFragment::class.java)
                } catch (e: NitrapiErrorException) {
                    activity.appContext.analyticsService.error(e)
                }

                R.id.navUpgrade -> activity.goTo(OrderServiceFragment.newInstance(currentService!!.id), OrderServiceFragment::class.java, PartsPricingFragment::class.java, DimensionsPricingFragment::class.java)
                // Account-level screens are created without a service id and go through
                // goBackToServiceAndThen, so unlike the entries above they do not need
                // currentService.
                R.id.navPricing -> activity.goBackToServiceAndThen(OrderServiceFragment.newInstance(), OrderServiceFragment::class.java)
                R.id.navPayment -> activity.goBackToServiceAndThen(PaymentFragment.newInstance(), PaymentFragment::class.java, ChargeFragment::class.java)
                R.id.navAccount -> activity.goBackToServiceAndThen(AccountOverviewFragment.newInstance(), AccountOverviewFragment::class.java)
                R.id.navSettings -> activity.goBackToServiceAndThen(SettingsFragment.newInstance(), SettingsFragment::class.java)
                R.id.navLogout -> activity.askLogout()
            }
        }
    }

    /**
     * Creates the localisation service from the view's context and caches the drawer's menu. Every
     * add and clear in this builder targets this one menu object.
     */
    init {
        localisation = AndroidLocalisationService(view.context)
        menu = view.menu
    }

    fun clear() {
        menu.clear()
    }

    /**
     * Looks up the string resource through the localisation service, then uses the String
     * overload.
     */
    fun item(id: Int, icon: Int, @StringRes text: Int): MenuBuilder {
        return item(id, icon, localisation.i18n(text))
    }

    /**
     * Adds a checkable item, checks it only if its id equals selected, and sets a rendered icon.
     * The icon argument is a string resource holding a FontAwesome glyph. It is drawn as a white
     * text drawable and converted to a bitmap. Returns this so calls can be chained.
     */
    fun item(id: Int, icon: Int, text: String): MenuBuilder {
        val item = if (currentMenu == null) {
            menu.add(if (currentGroup == -1) Menu.NONE else currentGroup, id, Menu.NONE, text)
        } else {
            // The safe call is needed because currentMenu is a mutable property that Kotlin cannot
            // smart-cast after the null check. As a result, item is nullable below.
            currentMenu?.add(if (currentGroup == -1) Menu.NONE else currentGroup, id, Menu.NONE, text)
        }
        item?.isCheckable = true
        // For example, a builder started with selected = R.id.navConsole checks only the Console
        // item.
        if (id == selected) {
            item?.isChecked = true
        }

        val drawable = FontAwesome.textDrawable(view.context, icon, 23, Color.WHITE, 24)
        item?.icon = BitmapDrawable(view.context.resources,
                Utils.drawableToBitmap(drawable)
        )

        return this
    }

    /**
     * Marks the group as checkable and exclusive (true, true), so only one of its items can be
     * checked at a time. The call goes to the open submenu if there is one. Items added after this
     * belong to id until endGroup, endMenu or another group call.
     */
    fun group(id: Int): MenuBuilder {
        if (currentMenu == null) {
            menu.setGroupCheckable(id, true, true)
        } else {
            currentMenu?.setGroupCheckable(id, true, true)
        }
        currentGroup = id
        return this
    }

    fun endGroup(): MenuBuilder {
        // Items that follow become ungrouped, as Logout does in footer.
        currentGroup = -1
        return this
    }

    fun menu(id: Int, groupId: Int, @StringRes text: Int): MenuBuilder {
        return menu(id, groupId, localisation.i18n(text))
    }

    /**
     * Opens a submenu and then makes groupId current. Because currentMenu is set first, group
     * marks the group as checkable on the submenu, not on the top-level menu.
     */
    fun menu(id: Int, groupId: Int, text: String): MenuBuilder {
        currentMenu = menu.addSubMenu(currentGroup, id, Menu.NONE, text)
        group(groupId)
        return this
    }

    /**
     * Goes back to the top level and clears the group. For example, after the Tools submenu in
     * gameserver, the general Players item is ungrouped unless another group is opened.
     */
    fun endMenu(): MenuBuilder {
        currentMenu = null
        currentGroup = -1
        return this
    }

    /**
     * Opens the services group but does not close it. The next group call, such as the one in
     * footer, replaces it as the current group.
     */
    fun serviceList(): MenuBuilder {
        return group(R.id.navGroupServices)
                .item(R.id.navServices, R.string.ni_server_02, R.string.navServices)
    }

    /**
     * Adds both entries to whichever group is current at the time of the call.
     */
    fun extend(): MenuBuilder {
        return item(R.id.navExtend, R.string.ni_time, R.string.navExtend)
                .item(R.id.navUpgrade, R.string.ni_upgrade, R.string.navUpgrade)
    }

    /**
     * Adds the payment group, then closes it so Logout sits outside any group. Each public build
     * path ends here.
     */
    fun footer(): MenuBuilder {
        return group(R.id.navGroupPayment)
                .item(R.id.navPricing, R.string.ni_shoppingcart, R.string.navPricing)
                .item(R.id.navPayment, R.string.ni_banknote_euro, R.string.navPayment)
                .item(R.id.navAccount, R.string.ni_money, R.string.navAccount)
                .item(R.id.navSettings, R.string.ni_gear, R.string.navSettings)
                .endGroup()
                .item(R.id.navLogout, R.string.ni_power, R.string.navLogout)
    }

    /**
     * Builds the gameserver menu. When the host is down, only Dashboard, the optional extend
     * entries and the footer are shown.
     */
    private fun gameserver(server: Gameserver): MenuBuilder {
        serviceList()

        if (server.gameserverStatus == Gameserver.Status.HOST_DOWN) {
            group(R.id.navGroupGameserver)
            item(R.id.navDashboard, R.string.ni_dashboard, R.string.navDashboard)

            if (Utils.canExtend(customer, server)) {
                extend()
            }

            return footer()
        }

        group(R.id.navGroupGameserver)
                .item(R.id.navDashboard, R.string.ni_dashboard, R.string.navDashboard)
                .item(R.id.navGameserverGraphs, R.string.ni_circuitdiagramm, R.string.navGameserverGraphs)

        if (server.hasPermission(Role.ROLE_WEBINTERFACE_LOGS_READ)) {
            item(R.id.navEventLogs, R.string.ni_ringbell, R.string.navEventLogs)
        }

        // A null or empty list of log files hides this entry.
        val logFiles = server.logFiles
        if (logFiles != null && !logFiles.isEmpty()) {
            item(R.id.navLogFiles, R.string.ni_eye, R.string.navLogFiles)
        }

        item(R.id.navServerSettings, R.string.ni_tool, R.string.navServerSettings)
        val configFiles = server.configFiles
        if (configFiles != null && !configFiles.isEmpty()) {
            item(R.id.navConfigFiles, R.string.ni_edit_02, R.string.navConfigFiles)
        }

        // Game switching is left out for the game id "ts3musicbot", whatever the role.
        if (server.game != "ts3musicbot" && server.hasPermission(Role.ROLE_GAMESERVER_CHANGE_GAME)) {
            item(R.id.navGameswitching, R.string.ni_switch, R.string.navGameswitching)
        }

        // These feature checks return nullable values, so "== true" treats null the same as false.
        val canConsole = server.hasApplicationServer() == true && server.hasPermission(Role.ROLE_WEBINTERFACE_GENERAL_CONTROL)
        val canFileManager = server.hasFileBrowser() == true && server.hasPermission(Role.ROLE_WEBINTERFACE_FILEBROWSER_READ)

        // The Tools submenu is created only when it would contain at least one entry.
        if (canFileManager || canConsole) {
            menu(R.id.navTools, R.id.navGroupTools, R.string.navTools)

            if (canConsole) {
                item(R.id.navConsole, R.string.ni_edit_02, R.string.navConsole)
            }

            if (canFileManager) {
                item(R.id.navFileManager, R.string.ni_folder_02, R.string.navFileManager)
            }

            endMenu()
        }

        var playersShown = false;
        // The Minecraft submenu needs the control role, a Minecraft game, and Minecraft details
        // passed to start.
        if (server.hasPermission(Role.ROLE_WEBINTERFACE_GENERAL_CONTROL) && server.isMinecraftGame && currentMinecraft != null) {

            menu(R.id.navMinecraft, R.id.navGroupMinecraft, R.string.navMinecraft)

            // figure out if players should be shown, judged by the first installed version
            val versions = currentMinecraft.versions
            // Only the first installed version is checked. The Players entry needs read access to
            // the file browser and a version newer than 1.7.8.
            if (server.hasPermission(Role.ROLE_WEBINTERFACE_FILEBROWSER_READ) && versions != null) {
                for (version in versions) {
                    if (version.isInstalled) {
                        var major = 0
                        var minor = 0
                        var patch = 0

                        // The regex matches a literal dot. dropLastWhile removes trailing empty
                        // pieces, so "1.8." gives [1, 8]. A missing or non-numeric part counts as
                        // 0, so a version such as "snapshot" has major 0.
                        val parts = version.version.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (parts.size > 0) {
                            major = parts[0].toIntOrNull() ?: 0
                        }

                        if (parts.size > 1) {
                            minor = parts[1].toIntOrNull() ?: 0
                        }

                        if (parts.size > 2) {
                            patch = parts[2].toIntOrNull() ?: 0
                        }

                        // Worked cases: "1.7.10" gives 1, 7, 10; patch 10 > 8, so the entry is
                        // shown. "1.8" gives minor 8 > 7, so it is shown. "1.7.8" fails every
                        // test, so it is hidden.
                        if (major > 1 || (major == 1 && minor > 7) || (major == 1 && minor == 7 && patch > 8)) {
                            playersShown = true
                            item(R.id.navPlayers, R.string.ni_people, R.string.navPlayers)
                        }
                        // The loop stops after the first installed version, whether or not the
                        // entry was added.
                        break
                    }
                }
            }

            item(R.id.navOverviewmap, R.string.ni_world, R.string.navOverviewmap)
            item(R.id.navWorldManager, R.string.ni_tree_02, R.string.navWorldManager)
            item(R.id.navBungeeCord, R.string.ni_server_03, R.string.navBungeecord)
            item(R.id.navMcMyAdmin, R.string.ni_pedigree, R.string.navMcMyAdmin)

            // The remote toolkit entry needs remoteToolkit to be non-null. The change-version
            // entry needs only a non-null versions list, even if that list is empty.
            if (currentMinecraft.remoteToolkit != null) {
                item(R.id.navRemoteToolkit, R.string.ni_code, R.string.navRemoteToolkit)
            }

            if (currentMinecraft.versions != null) {
                item(R.id.navChangeVersion, R.string.ni_clouddownload, R.string.navChangeVersion)
            }

            endMenu()
        }

        // The general Players entry is a fallback that is used only when the Minecraft Players
        // entry was not added and the query reports at least one player. The !! after the null
        // check is needed because query is read again.
        if (!playersShown && server.query != null) {
            val players = server.query!!.players
            if (players != null && players.isNotEmpty()) {
                item(R.id.navGeneralPlayers, R.string.ni_people, R.string.navPlayers)
            }
        }

        // The extend entries join whatever group is still open, since the code above opens no
        // group after the Tools and Minecraft submenus, which close it.
        if (Utils.canExtend(customer, server)) {
            extend()
        }

        return footer()
    }

    /**
     * Builds the cloud server menu. When isPasswordAvailable is true, the group holds only
     * Dashboard. A null or false value shows the full list.
     */
    private fun cloudserver(server: CloudServer): MenuBuilder {
        serviceList()

        group(R.id.navGroupCloudserver)
                .item(R.id.navDashboard, R.string.ni_dashboard, R.string.navDashboard)

        if (server.isPasswordAvailable != true) {
            item(R.id.navCloudserverGraphs, R.string.ni_circuitdiagramm, R.string.navCloudserverGraphs)

            if (server.hasPermission(Role.ROLE_WEBINTERFACE_LOGS_READ)) {
                item(R.id.navEventLogs, R.string.ni_ringbell, R.string.navEventLogs)
            }

            item(R.id.navCloudserverTrafficStatistics, R.string.ni_bargraph, R.string.navCloudserverTrafficStatistics)

            // isWindows is null when image is null. The boot log, VNC and SSH key entries appear
            // only for an explicit false, so an unknown image hides them.
            val isWindows = server.image?.isWindows
            if (isWindows == false) {
                item(R.id.navCloudserverBootLogs, R.string.ni_eye, R.string.navCloudserverBootLogs)
            }

            item(R.id.navCloudserverPtrRecords, R.string.ni_world, R.string.navCloudserverPtrRecords)

            if (isWindows == false) {
                item(R.id.navCloudserverVncConsole, R.string.ni_desktop, R.string.navCloudserverVncConsole)
            }

            // The firewall and file manager entries, and the apps and systemd entries further
            // down, need isDaemonAvailable to be exactly true.
            if (server.isDaemonAvailable == true) {
                item(R.id.navCloudserverFirewallRules, R.string.ni_lockclose, R.string.navCloudserverFirewallRules)
                item(R.id.navFileManager, R.string.ni_folder_02, R.string.navFileManager)
            }

            // A null hardware or backup value counts as 0, which hides Backups. For example, a
            // backup value of 2 shows the entry.
            if ((server.hardware?.backup ?: 0) > 0) {
                item(R.id.navCloudserverBackups, R.string.ni_hdd_02, R.string.navCloudserverBackups)
            }

            if (isWindows == false) {
                item(R.id.navCloudserverPublicKeys, R.string.ni_key_02, R.string.navCloudserverPublicKeys)
            }

            if (server.isDaemonAvailable == true) {
                item(R.id.navCloudserverApps, R.string.ni_boxopen, R.string.navCloudserverApps)
                item(R.id.navCloudserverSystemd, R.string.ni_chip, R.string.navCloudserverSystemd)
                item(R.id.navCloudserverSystemdJournal, R.string.ni_eye, R.string.navCloudserverSystemdJournal)
            }

            item(R.id.navCloudserverRescueMode, R.string.ni_lifebelt, R.string.navCloudserverRescueMode)
            item(R.id.navCloudserverReinstall, R.string.ni_refresh, R.string.navCloudserverReinstall)
        }

        // Closes the cloud server group so the extend entries that follow are not added to it.
        endGroup()

        if (Utils.canExtend(customer, server)) {
            extend()
        }

        return footer()
    }

    /**
     * Entry point for one service. currentService is stored first so taps can be routed even when
     * an early return is taken. A null service gives only the services entry and the footer. An
     * inactive service gets a minimal menu. Otherwise the service's type chooses the builder.
     */
    fun service(service: Service?): MenuBuilder {
        currentService = service

        if (service == null) {
            return serviceList()
                    .footer()
        }

        if (service.status != Service.Status.ACTIVE) {
            val builder = serviceList()
                    .group(R.id.navGroupGameserver)
                    .item(R.id.navDashboard, R.string.ni_dashboard, R.string.navDashboard)


            // Only a suspended service can be reactivated. The entry reuses the navExtend id with
            // a different label, so a tap opens ExtendFragment. The === compares enum constants,
            // which is the same as == here.
            if (service.status === Service.Status.SUSPENDED && Utils.canExtend(customer, service)) {
                builder.item(R.id.navExtend, R.string.ni_time, R.string.serviceReactivate)
            }

            return builder.footer()
        }

        if (service is Gameserver) {
            return gameserver(service)
        }

        if (service is CloudServer) {
            return cloudserver(service)
        }

        // Fallback for service types that are neither gameserver nor cloud server: Dashboard,
        // event logs if the logs role is held, optional extend entries, then the footer.
        serviceList()
                .group(R.id.navGroupGameserver)
                .item(R.id.navDashboard, R.string.ni_dashboard, R.string.navDashboard)

        if (service.hasPermission(Role.ROLE_WEBINTERFACE_LOGS_READ)) {
            item(R.id.navEventLogs, R.string.ni_ringbell, R.string.navEventLogs)
        }

        if (Utils.canExtend(customer, service)) {
            extend()
        }

        return footer()
    }
}

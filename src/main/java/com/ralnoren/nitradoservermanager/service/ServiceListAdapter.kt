/*
 * Sorts a list of services into titled groups and serves them to an expandable list: each group is
 * a header row and each service is a child row. The constructor does all the grouping once. It
 * fills a fixed, ordered set of groups, sends each service to one of them by its runtime type, and
 * then removes groups that stayed empty. After that the view callbacks only read the two
 * collections. Each child row shows an icon and three text lines, and its status badge is picked
 * from the service's own state, which can also replace the second text line.
 */
package com.ralnoren.nitradoservermanager.service

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.FontAwesome
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.service.voiceserver.VoiceserverDashboardFragment

import java.util.ArrayList
import java.util.HashMap

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.bouncers.Bouncer
import net.ralnoren.api.services.clanpages.Clanpage
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.rootservers.Rootserver
import net.ralnoren.api.services.storages.Storage
import net.ralnoren.api.services.voiceservers.Voiceserver
import net.ralnoren.api.services.webspaces.Webspace

/**
 * The activity is used to inflate rows, to reach the shared image loading service and to resolve
 * strings. The given services are only read during construction and are not kept.
 */
class ServiceListAdapter(private val activity: MainActivity, services: List<Service>) : BaseExpandableListAdapter() {
    /**
     * Holds the group titles as string resource IDs in display order. A group's index here is its
     * group position, and the same ID is its key in serviceList.
     */
    private val headerList = ArrayList<Int>()
    /**
     * Maps each group title resource to the services in that group. Once construction is done,
     * every header left in headerList has a non-empty list here.
     */
    private val serviceList = HashMap<Int, ArrayList<Service>>()

    /**
     * The order of these adds sets the order of the groups on screen: game, cloud, voice, bouncer,
     * webspace, then other.
     */
    init {
        headerList.add(R.string.serviceGroupGameserver)
        serviceList[R.string.serviceGroupGameserver] = ArrayList()
        headerList.add(R.string.serviceGroupCloudserver)
        serviceList[R.string.serviceGroupCloudserver] = ArrayList()
        headerList.add(R.string.serviceGroupVoiceserver)
        serviceList[R.string.serviceGroupVoiceserver] = ArrayList()
        headerList.add(R.string.serviceGroupBouncer)
        serviceList[R.string.serviceGroupBouncer] = ArrayList()
        headerList.add(R.string.serviceGroupWebspace)
        serviceList[R.string.serviceGroupWebspace] = ArrayList()
        headerList.add(R.string.serviceGroupOther)
        serviceList[R.string.serviceGroupOther] = ArrayList()

        for (service in services) {
            // This check has to stay ahead of the plain Gameserver branch, or music bots would
            // land in the game server group. A service that matches none of the listed types falls
            // through to the "other" group.
            if (service is Gameserver && service.details != null && service.details!!.game != null && service.details!!.game == "TS3 Music Bot") {
                // music bots are listed together with the voice servers
                serviceList[R.string.serviceGroupVoiceserver]?.add(service)
            } else if (service is Gameserver) {
                serviceList[R.string.serviceGroupGameserver]?.add(service)
            } else if (service is CloudServer) {
                serviceList[R.string.serviceGroupCloudserver]?.add(service)
            } else if (service is Voiceserver) {
                serviceList[R.string.serviceGroupVoiceserver]?.add(service)
            } else if (service is Bouncer) {
                serviceList[R.string.serviceGroupBouncer]?.add(service)
            } else if (service is Webspace) {
                serviceList[R.string.serviceGroupWebspace]?.add(service)
            } else {
                serviceList[R.string.serviceGroupOther]?.add(service)
            }
        }

        // drop groups without any services
        var i = 0
        // Removing a header moves the next one into slot i, so i is stepped back and the same
        // index is checked again. For example, with the order game, cloud, voice, ... and an empty
        // cloud group, cloud is removed at i=1, voice moves into slot 1, and i goes 1 → 0 → 1 so
        // voice is checked next.
        while (i < headerList.size) {
            val header = headerList[i]
            val list = serviceList[header]
            if (list != null && list.isEmpty()) {
                serviceList.remove(header)
                headerList.remove(header)
                i--
            }
            i++
        }
    }

    /**
     * Looks up the group's list through its header ID and returns the service at childPosition.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val list = serviceList[headerList[groupPosition]] ?: return Unit
        return (if (list[childPosition] != null) list[childPosition] else Unit)!!
    }

    /**
     * The child ID is just the position inside the group, so it does not identify a particular
     * service.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Binds one service row. It reuses a recycled view when one is given, clears the icon state
     * left by an earlier row, sets the icon, writes the three description lines, and then sets the
     * status badge. The badge step may overwrite the middle line.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // The cast relies on getChild returning a Service for any valid position.
        val service = getChild(groupPosition, childPosition) as Service
        if (convertView == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.item_servicelist, null)
        }

        val iconImage = convertView!!.findViewById<ImageView>(R.id.iconImage)
        val titleText = convertView.findViewById<TextView>(R.id.titleText)
        val row1Text = convertView.findViewById<TextView>(R.id.row1Text)
        val row2Text = convertView.findViewById<TextView>(R.id.row2Text)

        // A recycled view may still have an image request pending for its previous service.
        // Cancelling it stops that picture from landing on this row. The color filter is cleared
        // because the grayscale branches below set one.
        activity.appContext.imageLoadingService.cancelImage(iconImage)
        iconImage.colorFilter = null
        // Likewise the status badge: a state that sets none must not keep the previous service's.
        iconImage.background = null

        // A known short folder name in the details wins over the type and loads a circular
        // picture. Otherwise a glyph is chosen by type. A voice server whose type is set loads a
        // picture named after VoiceserverDashboardFragment.getType.
        if (service.details != null && service.details!!.folderShort != null) {
            activity.appContext.imageLoadingService.centerCropCircleImage("https://static.ralnoren.net/cdn/gameicons/120/" + service.details!!.folderShort + ".jpg", iconImage)
        } else if (service is Gameserver) {
            iconImage.setImageDrawable(FontAwesome.textDrawable(parent.context, R.string.ni_controller))
        } else if (service is Voiceserver) {
            if (service.voiceserverType == null) {
                iconImage.setImageDrawable(FontAwesome.textDrawable(parent.context, R.string.ni_headset))
            } else {
                activity.appContext.imageLoadingService.centerCropCircleImage("https://static.ralnoren.net/cdn/gameicons/120/" + VoiceserverDashboardFragment.getType(service) + ".jpg", iconImage)
            }
        } else if (service is Webspace) {
            iconImage.setImageDrawable(FontAwesome.textDrawable(parent.context, R.string.ni_webworld))
        } else if (service is Bouncer) {
            iconImage.setImageDrawable(FontAwesome.textDrawable(parent.context, R.string.ni_bouncer))
        } else if (service is Clanpage) {
            iconImage.setImageDrawable(FontAwesome.textDrawable(parent.context, R.string.ni_code))
        } else if (service is CloudServer) {
            iconImage.setImageDrawable(FontAwesome.textDrawable(parent.context, R.string.ni_cloud))
        } else if (service is Rootserver) {
            iconImage.setImageDrawable(FontAwesome.textDrawable(parent.context, R.string.ni_server))
        } else if (service is Storage) {
            iconImage.setImageDrawable(FontAwesome.textDrawable(parent.context, R.string.ni_hdd))
        } else {
            iconImage.setImageDrawable(FontAwesome.textDrawable(parent.context, R.string.ni_server_02))
        }

        // The description is written before the badge logic on purpose, so the status branches
        // below can replace row1 with a status message.
        val description = ServiceDescriptionCreator.getDescription(activity, service)
        titleText.text = description.line1
        row1Text.text = description.line2
        row2Text.text = description.line3

        // Type-specific states are used only while the service itself is ACTIVE. For example, an
        // active Gameserver that is STOPPED gets the offline badge. An inactive Gameserver skips
        // down to the general status branch.
        if (service.status == Service.Status.ACTIVE && service is Gameserver) {
            val gameserverStatus = service.gameserverStatus
            // A null game server status sets no badge, and since the background was cleared above,
            // the row shows none.
            if (gameserverStatus != null) {
                if (gameserverStatus == Gameserver.Status.STARTED) {
                    iconImage.setBackgroundResource(R.drawable.status_online)
                } else if (gameserverStatus == Gameserver.Status.STOPPING || gameserverStatus == Gameserver.Status.RESTARTING || gameserverStatus == Gameserver.Status.GS_INSTALLATION || gameserverStatus == Gameserver.Status.BACKUP_RESTORE || gameserverStatus == Gameserver.Status.CHUNKFIX || gameserverStatus == Gameserver.Status.OVERVIEWMAP_RENDER || gameserverStatus == Gameserver.Status.UPDATING) {
                    iconImage.setBackgroundResource(R.drawable.status_working)
                } else {
                    if (gameserverStatus == Gameserver.Status.STOPPED || gameserverStatus == Gameserver.Status.GUARDIAN_LOCKED) {
                        iconImage.setBackgroundResource(R.drawable.status_offline)
                    } else {
                        // Any other game server state gets the unknown badge and a grayscale icon.
                        // Only SUSPENDED and HOST_DOWN also replace the middle line; other states
                        // keep the description text.
                        iconImage.setBackgroundResource(R.drawable.status_unknown)
                        Utils.grayscaleFilter(iconImage)
                        if (service.gameserverStatus == Gameserver.Status.SUSPENDED) {
                            row1Text.setText(R.string.gameserverStatusSuspended)
                        } else if (service.gameserverStatus == Gameserver.Status.HOST_DOWN) {
                            row1Text.setText(R.string.gameserverStatusHostDown)
                        }
                    }
                }
            }
        } else if (service.status == Service.Status.ACTIVE && service is Voiceserver) {
            // Comparing with true makes a null isStarted count as not started, so it gets the
            // offline badge.
            if (service.isStarted == true) {
                iconImage.setBackgroundResource(R.drawable.status_online)
            } else {
                iconImage.setBackgroundResource(R.drawable.status_offline)
            }
        } else if (service.status == Service.Status.ACTIVE && service is CloudServer) {
            val cloudserverStatus = service.cloudserverStatus
            // Cloud server states not named in these lists, like a null state, set no badge.
            if (cloudserverStatus != null) {
                if (cloudserverStatus == CloudServer.CloudserverStatus.RUNNING) {
                    iconImage.setBackgroundResource(R.drawable.status_online)
                } else if (cloudserverStatus == CloudServer.CloudserverStatus.INSTALLING || cloudserverStatus == CloudServer.CloudserverStatus.REINSTALLING || cloudserverStatus == CloudServer.CloudserverStatus.FLAVOUR_CHANGE || cloudserverStatus == CloudServer.CloudserverStatus.RESTORING || cloudserverStatus == CloudServer.CloudserverStatus.RESCUE) {
                    iconImage.setBackgroundResource(R.drawable.status_working)
                } else if (cloudserverStatus == CloudServer.CloudserverStatus.STOPPED || cloudserverStatus == CloudServer.CloudserverStatus.ERROR_FC || cloudserverStatus == CloudServer.CloudserverStatus.ERROR_DELETE || cloudserverStatus == CloudServer.CloudserverStatus.ERROR_INSTALL || cloudserverStatus == CloudServer.CloudserverStatus.ERROR_REINSTALL) {
                    iconImage.setBackgroundResource(R.drawable.status_offline)
                }
            }
        } else {
            // Reached by services that are not ACTIVE of any type, and by ACTIVE services of types
            // without their own state handling. Only ACTIVE, INSTALLING and PREORDERED get their
            // own badge.
            val status = service.status
            if (status == Service.Status.ACTIVE) {
                iconImage.setBackgroundResource(R.drawable.status_online)
            } else if (status == Service.Status.INSTALLING) {
                iconImage.setBackgroundResource(R.drawable.status_working)
                row1Text.setText(R.string.serviceStatusInstalling)
            } else if (status == Service.Status.PREORDERED) {
                iconImage.setBackgroundResource(R.drawable.status_preordered)
                row1Text.text = activity.getString(R.string.serviceStatusPreordered)
            } else {
                // Every remaining status is greyed out. Only the five statuses listed below
                // replace the middle line; any other keeps the description's second line.
                iconImage.setBackgroundResource(R.drawable.status_unknown)
                Utils.grayscaleFilter(iconImage)
                if (service.status == Service.Status.SUSPENDED) {
                    row1Text.setText(R.string.serviceStatusSuspended)
                } else if (service.status == Service.Status.ADMINLOCKED) {
                    row1Text.setText(R.string.serviceStatusAdminlocked)
                } else if (service.status == Service.Status.ADMINLOCKED_SUSPENDED) {
                    row1Text.setText(R.string.serviceStatusAdminlockedSuspended)
                } else if (service.status == Service.Status.SUSPENDING) {
                    row1Text.setText(R.string.serviceStatusSuspending)
                } else if (service.status == Service.Status.DELETING) {
                    row1Text.setText(R.string.serviceStatusDeleting)
                }
            }
        }
        return convertView
    }

    /**
     * Returns 0 when the header has no list, although after construction every remaining header
     * has one.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        val list = serviceList[headerList[groupPosition]]
        return list?.size ?: 0

    }

    /**
     * The group object is the title's string resource ID as an Int; getGroupView casts it back to
     * set the text.
     */
    override fun getGroup(groupPosition: Int): Any {
        return headerList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return headerList.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Binds a header row: it sets the group title and shows an up arrow when the group is expanded
     * and a down arrow when it is collapsed.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val headerTitleRes = getGroup(groupPosition) as Int
        if (convertView == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.item_servicelist_group, null)
        }

        val groupText = convertView!!.findViewById<TextView>(R.id.groupText)
        val expandedImage = convertView.findViewById<ImageView>(R.id.expandedImage)
        groupText.setText(headerTitleRes)

        if (isExpanded) {
            expandedImage.setImageResource(R.drawable.ic_up)
        } else {
            expandedImage.setImageResource(R.drawable.ic_down)
        }

        return convertView
    }

    /**
     * Both group and child IDs are plain positions, so they are not reported as stable.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every service row can be selected.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    companion object {

        private val serviceGroupMap: HashMap<Class<*>, Int> = hashMapOf(
                Gameserver::class.java to R.string.serviceGroupGameserver,
                Voiceserver::class.java to R.string.serviceGroupVoiceserver,
                Bouncer::class.java to R.string.serviceGroupBouncer,
                Webspace::class.java to R.string.serviceGroupWebspace,
                Storage::class.java to R.string.serviceGroupWebspace,
                CloudServer::class.java to R.string.serviceGroupCloudserver
        )
    }
}

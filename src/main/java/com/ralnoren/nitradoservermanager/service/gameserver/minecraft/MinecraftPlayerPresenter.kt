/*
 * Loads a Minecraft gameserver's player lists and turns the view's clicks into prompts and console
 * commands. loadData casts the service to a Gameserver. A fetch task then reads the online players
 * from the query, and ops.json, whitelist.json and banned-players.json from the server's file
 * server, and passes the combined PlayerData to the view. While that load runs, isRefreshing makes
 * the click handlers return without acting. checkUsername first confirms a name through a UUID
 * lookup; sendCommandAndRefresh then sends the command, waits half a second and asks the view to
 * refresh.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import android.util.Log

import com.google.gson.JsonParser
import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.RalnorenError
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiErrorHandler
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import net.ralnoren.api.addons.Player
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.Query

class MinecraftPlayerPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<MinecraftPlayerView>(appContext, serviceId) {

    /**
     * Set only in loadData; later methods dereference it with !!, so they rely on loadData having
     * run first.
     */
    private var server: Gameserver? = null
    private var data: PlayerData? = null
    /**
     * True from the start of loadData until its success callback has stored data; every click
     * handler checks it before acting.
     */
    private var isRefreshing: Boolean = false


    override fun setup() {
        appContext.analyticsService.event("minecraft_players")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // Throws ClassCastException if the service is not a Gameserver.
        server = service as Gameserver
        isRefreshing = true
        val task = NitrapiFetchTask({
            val fs = server!!.fileServer
            val result = PlayerData()
            val parser = JsonParser()
            //Query
            result.online = server!!.query!!.players

            //ops
            result.ops = try {
                // The path joins the username and folderShort, e.g. username "gs1" and folderShort
                // "minecraft" give /games/gs1/ftproot/minecraft/ops.json.
                val ops = fs.readFile("/games/" + server!!.username + "/ftproot/" + server!!.details.folderShort + "/ops.json")
                // If nitrapi is null, ops becomes null without an exception.
                appContext.nitrapiCache.nitrapi?.fromJson(parser.parse(ops), Array<Player>::class.java)
            } catch (e: Exception) {
                Log.e("MinecraftPlayerFragment", "/games/" + server!!.username + "/ftproot/" + server!!.details.folderShort + "/ops.json  NOT FOUND")
                e.printStackTrace()
                null
            }
            //whitelist
            result.whitelist = try {
                val whitelist = fs.readFile("/games/" + server!!.username + "/ftproot/" + server!!.details.folderShort + "/whitelist.json")
                appContext.nitrapiCache.nitrapi?.fromJson(parser.parse(whitelist), Array<Player>::class.java)
            } catch (e: Exception) {
                Log.e("MinecraftPlayerFragment", "/games/" + server!!.username + "/ftproot/" + server!!.details.folderShort + "/whitelist.json  NOT FOUND")
                e.printStackTrace()
                null
            }

            //banlist
            result.banlist = try {
                val banlist = fs.readFile("/games/" + server!!.username + "/ftproot/" + server!!.details.folderShort + "/banned-players.json")
                appContext.nitrapiCache.nitrapi?.fromJson(parser.parse(banlist), Array<Player>::class.java)
            } catch (e: Exception) {
                Log.e("MinecraftPlayerFragment", "/games/" + server!!.username + "/ftproot/" + server!!.details.folderShort + "/banned-players.json  NOT FOUND")
                e.printStackTrace()
                null
            }
            result
        }, {
            // data is stored before isRefreshing is cleared, so isOp sees the new lists once
            // clicks are accepted again.
            data = it
            view?.showData(it)
            isRefreshing = false
            view?.hideLoadingIndicator()
        })
        task.start(this)
    }

    fun onOnlinePlayerClicked(player: Query.Player) {
        if (isRefreshing) {
            return
        }
        // Op status comes from matching the name against the loaded ops list, not from the query.
        val isOp = isOp(player.name)
        view?.askOnlineAction(player, isOp)
    }

    fun onOperatorsPlayerClicked(player: Player) {
        if (isRefreshing) {
            return
        }
        view?.askDeopPlayer(player)
    }

    fun onWhitelistPlayerClicked(player: Player) {
        if (isRefreshing) {
            return
        }
        view?.askRemoveFromWhitelist(player)
    }

    fun onBanlistPlayerClicked(player: Player) {
        if (isRefreshing) {
            return
        }
        view?.askRemoveFromBanlist(player)
    }

    fun checkUsernameAndSendCommand(username: String, command: String) {
        // The command is sent only if the username check succeeds.
        checkUsername(username, Runnable { sendCommandAndRefresh(command) })
    }

    fun checkUsername(user: String, runnable: Runnable) {
        view?.showLoadingIndicator()
        // The UUID itself is discarded. A lookup error means the name is unknown, so the runnable
        // never runs and the view reports the name instead.
        val task = NitrapiExecTask({
            //Just check if the user is valid
            server!!.minecraft.getUserUUID(user)
        }, {
            runnable.run()
        })
        task.setErrorHandler(object : NitrapiErrorHandler {
            override fun onError(error: RalnorenError) {
                view?.showUsernameNotFound(user)
            }
        })
        task.start(this)
    }

    fun sendCommandAndRefresh(command: String) {
        view?.showLoadingIndicator()
        val task = NitrapiExecTask({
            server!!.sendCommand(command)
        }, {
            try {
                // Waits 500 ms before asking the view to refresh; an interrupt only cuts the wait
                // short.
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                //eat this exception
            }
            view?.refresh()
        })
        task.start(this)
    }

    override fun destroy() {
    }

    /**
     * Uses an exact, case-sensitive name comparison and returns false when ops.json could not be
     * read.
     */
    private fun isOp(name: String): Boolean {
        // ops is null when ops.json could not be read
        val ops = data!!.ops ?: return false
        for (player in ops) {
            if (player.name == name) {
                return true
            }
        }
        return false
    }

}

package net.ralnoren.api.services.gameservers

import net.ralnoren.api.services.Service

/** Gameserver values that subclasses override as Kotlin properties; [Gameserver] implements the getters. */
abstract class GameserverBase : Service() {
    abstract val gameserverStatus: Gameserver.Status?
    abstract val ip: String?
    abstract val port: Int?
}

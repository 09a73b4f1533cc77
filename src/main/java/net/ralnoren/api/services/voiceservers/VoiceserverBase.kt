package net.ralnoren.api.services.voiceservers

import net.ralnoren.api.services.Service

/** Voiceserver values that subclasses override as Kotlin properties; [Voiceserver] implements the getters. */
abstract class VoiceserverBase : Service() {
    abstract val slots: Int
    abstract val isStarted: Boolean?
}

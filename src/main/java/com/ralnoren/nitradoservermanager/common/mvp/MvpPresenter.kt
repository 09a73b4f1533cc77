/*
 * Hooks that BasePresenter calls: setup and then loadData on attach, and destroy on detach.
 */
package com.ralnoren.nitradoservermanager.common.mvp

interface MvpPresenter {
    fun setup()
    fun loadData()
    fun destroy()
}

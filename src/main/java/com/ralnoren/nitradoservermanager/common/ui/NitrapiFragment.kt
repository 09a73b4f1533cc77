/*
 * Declares what each screen exposes: title, back-stack name (defaults to the class name, so one
 * entry per class), back handling and refresh, where BaseFragment's refresh wraps onRefresh.
 */
package com.ralnoren.nitradoservermanager.common.ui

import android.support.annotation.StringRes
import android.support.v4.app.Fragment

import com.ralnoren.nitradoservermanager.main.MainActivity

interface NitrapiFragment {

    fun getBackStackName(): String
        = this.javaClass.name

    @StringRes
    fun getTitle(): Int

    fun getFragment(): Fragment

    fun initFragment(activity: MainActivity)

    fun onBack(): Boolean

    fun refresh()

    fun onRefresh()

    fun getSelectedMenuEntry(): Int
}

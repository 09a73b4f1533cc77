/*
 * Callbacks the config file presenter uses to display the existing files and open one.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import java.util.ArrayList

interface ConfigFilesView : MvpView
{
    fun showConfigFiles(configfiles: ArrayList<LogFilesFragment.Logfile>)
    fun goToFile(serviceId: Int, configfile: LogFilesFragment.Logfile)
}

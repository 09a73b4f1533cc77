/*
 * Picks and opens the dashboard fragment for a service. Any service that is not ACTIVE gets the
 * suspended dashboard, whatever its type. Active services are matched by type in a fixed order. A
 * type with no match is logged as an analytics event and raised as UnsupportedServiceException,
 * which callers must handle.
 */
package com.ralnoren.nitradoservermanager.service

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import com.ralnoren.nitradoservermanager.service.bouncer.BouncerDashboardFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.CloudServerDashboardFragment
import com.ralnoren.nitradoservermanager.service.gameserver.GameserverDashboardFragment
import com.ralnoren.nitradoservermanager.service.voiceserver.VoiceserverDashboardFragment
import com.ralnoren.nitradoservermanager.service.webspace.WebspaceDashboardFragment

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.bouncers.Bouncer
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.voiceservers.Voiceserver
import net.ralnoren.api.services.webspaces.Webspace

@Throws(UnsupportedServiceException::class)
fun goToServiceDashboard(appContext: AppContext, service: Service) {
  var fragment: BaseFragment? = null

  val id = service.id
  if (service.status != Service.Status.ACTIVE) {
    fragment = SuspendedDashboardFragment.newInstance(id)
  } else {
    // The checks run in this order, so a service matching more than one type gets the first match.
    if (service is Gameserver) {
      fragment = GameserverDashboardFragment.newInstance(id)
    } else if (service is Bouncer) {
      fragment = BouncerDashboardFragment.newInstance(id)
    } else if (service is Voiceserver) {
      fragment = VoiceserverDashboardFragment.newInstance(id)
    } else if (service is Webspace) {
      fragment = WebspaceDashboardFragment.newInstance(id)
    } else if (service is CloudServer) {
      fragment = CloudServerDashboardFragment.newInstance(id)
    }
  }

  if (fragment != null)
    appContext.navigator.goTo(fragment)
  else {
    // The event name is the lowercased simple class name; for example, a class named FooServer
    // gives unsupported_fooserver.
    appContext.analyticsService.event("unsupported_" + service::class.java.simpleName.lowercase())
    throw UnsupportedServiceException()
  }
}

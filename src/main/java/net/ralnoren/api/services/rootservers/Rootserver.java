package net.ralnoren.api.services.rootservers;

import net.ralnoren.api.services.Service;

/** A service type the app lists but has no screens for. */
public class Rootserver extends Service {
}

package net.ralnoren.api.services.storages;

import net.ralnoren.api.services.Service;

/** A service type the app lists but has no screens for. */
public class Storage extends Service {
}

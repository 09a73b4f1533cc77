package net.ralnoren.api.services.clanpages;

import net.ralnoren.api.services.Service;

/** A service type the app lists but has no screens for. */
public class Clanpage extends Service {
}

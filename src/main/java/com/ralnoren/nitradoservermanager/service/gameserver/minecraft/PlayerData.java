/*
 * Holds a server's online players and its operator, whitelist and ban lists, each starting as an
 * empty array.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft;

import net.ralnoren.api.addons.Player;
import net.ralnoren.api.services.gameservers.Query;

public class PlayerData {
	private Query.Player[] online = new Query.Player[0];
	private Player[] ops = new Player[0];
	private Player[] whitelist = new Player[0];
	private Player[] banlist = new Player[0];

	public Query.Player[] getOnline() {
		return online;
	}

	/**
	 * A null argument is ignored, so getOnline() keeps returning the previous array. The other
	 * setters store null as given.
	 */
	public void setOnline(Query.Player[] online) {
		if (online != null)
			this.online = online;
	}

	public Player[] getOps() {
		return ops;
	}

	public void setOps(Player[] ops) {
		this.ops = ops;
	}

	public Player[] getWhitelist() {
		return whitelist;
	}

	public void setWhitelist(Player[] whitelist) {
		this.whitelist = whitelist;
	}

	public Player[] getBanlist() {
		return banlist;
	}

	public void setBanlist(Player[] banlist) {
		this.banlist = banlist;
	}
}

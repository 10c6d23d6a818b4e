/*
 * Rebuilds every open player-list menu when someone joins, so the new player's head appears
 * without viewers reopening the menu.
 */
package me.prisavel.playerlist.events;

import me.prisavel.playerlist.Core;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoin implements Listener {

	Core core = Core.getInstance;
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		core.manager.updateInventories(core.manager.getListPlayers());
	}
	
}

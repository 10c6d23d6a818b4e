/*
 * Forgets the leaving player's menu state, then rebuilds the remaining open menus.
 */
package me.prisavel.playerlist.events;

import me.prisavel.playerlist.Core;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuit implements Listener {
	
	Core core = Core.getInstance;
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		core.manager.removeSelection(e.getPlayer());
		// Waits 20 ticks so the online list is read after the quit completes, because the player
		// still counts as online while this event runs.
		Bukkit.getScheduler().runTaskLater(core, new Runnable() {
			@Override
			public void run() {
				core.manager.updateInventories(core.manager.getListPlayers());
			}
		}, 20L);
	}
}

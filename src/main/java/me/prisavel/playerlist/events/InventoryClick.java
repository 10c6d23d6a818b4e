/*
 * Handles clicks inside a player's own list menu. It cancels every click there so no item can be
 * taken, pages on the Back and Next buttons, and teleports the clicker to the player whose head
 * was clicked.
 */
package me.prisavel.playerlist.events;

import me.prisavel.playerlist.Core;
import me.prisavel.playerlist.managers.SelectionManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class InventoryClick implements Listener {

	Core core = Core.getInstance;
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		if (core.manager.hasSelection(p)) {
			SelectionManager sm = core.manager.getSelection(p);
			// Menus are matched by title, ignoring case. The title carries the page number, so
			// this matches the inventory last built for this player.
			if (sm.inv.getName().equalsIgnoreCase(e.getInventory().getName())) {
				e.setCancelled(true);
				if (e.getCurrentItem() != null && e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName()) {
					String display_name = ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName());
					if (display_name.equalsIgnoreCase("Back")) {
						p.openInventory(sm.backPage());
					} else if (display_name.equalsIgnoreCase("Next")) {
						p.openInventory(sm.nextPage());
					} else if (display_name.contains("'s") && Bukkit.getPlayer(display_name.split(" ")[0].replace("'s", "")) != null) {
						Player player = Bukkit.getPlayer(display_name.split(" ")[0].replace("'s", ""));
						p.teleport(player.getLocation());
						p.sendMessage(core.config.PRIME_COLOR + "You have teleported to " + player.getName() + "!");
					}
				}
			}
		}
	}
}

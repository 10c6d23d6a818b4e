/*
 * Keeps one paging state per player with an open list menu and rebuilds those menus from a fresh
 * snapshot of online players. It also builds the control row and the generic items that each page
 * uses.
 */
package me.prisavel.playerlist.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import me.prisavel.playerlist.Core;
import me.prisavel.playerlist.objects.ListPlayer;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerManager {

	/**
	 * Entries are removed when the player quits, or when updateInventories finds the menu no
	 * longer viewed.
	 */
	HashMap<Player, SelectionManager> selection = new HashMap<Player, SelectionManager>();
	
	public ArrayList<ListPlayer> getListPlayers() {
		ArrayList<ListPlayer> players = new ArrayList<ListPlayer>();
		for (Player player : Bukkit.getOnlinePlayers()) {
			players.add(new ListPlayer(player));
		}
		return players;
	}
	
	public void updateInventories(ArrayList<ListPlayer> players) {
		// Removing through the iterator keeps the loop valid. Menus nobody is viewing are dropped
		// rather than reopened.
		for (Iterator<Player> it = selection.keySet().iterator(); it.hasNext();) {
			Player player = it.next();
			SelectionManager sm = getSelection(player);
			if (sm.inv.getViewers().size() < 1) {
				it.remove();
			} else {
				// Each viewer gets a freshly built inventory for its current page, clamped if the
				// page count shrank.
				player.closeInventory();
				player.openInventory(sm.updatePlayers(players));
			}
		}
	}
	
	public SelectionManager getSelection(Player player) {
		return selection.get(player);
	}
	
	public boolean hasSelection(Player player) {
		return selection.containsKey(player);
	}
	
	public void addSelection(Player player, SelectionManager sel) {
		selection.put(player, sel);
	}
	
	public void removeSelection(Player player) {
		if (selection.containsKey(player))
			selection.remove(player);
	}
	
	/**
	 * Reserves the bottom row. In a 54-slot menu, slots 45-53 get panes, Next goes in slot 51 and
	 * Back in slot 47, and their plain names are what the click handler matches.
	 */
	public void setup(Inventory inv, boolean next, boolean back) {
		ItemStack filler = quickItem(Material.STAINED_GLASS_PANE, 1, DyeColor.BLACK.ordinal(), " ", new String[] {" "});
		for (int i = inv.getSize() - 9; i < inv.getSize(); i++) {
			inv.setItem(i, filler);
		}
		if (next)
			inv.setItem(inv.getSize() - 3, quickItem(Material.STONE_BUTTON, 1, 0, Core.getInstance.config.PRIME_COLOR + "Next", new String[] {" "}));
		
		if (back)
			inv.setItem(inv.getSize() - 7, quickItem(Material.STONE_BUTTON, 1, 0, Core.getInstance.config.PRIME_COLOR + "Back", new String[] {" "}));
	}
	
	public ItemStack quickItem(Material type, int amount, int data_value, String name, String[] lore) {
		// The data value is narrowed to a byte, so values above 127 wrap to negative.
		ItemStack item = new ItemStack(type, amount, (byte) data_value);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		meta.setLore(Arrays.asList(lore));
		item.setItemMeta(meta);
		return item;
	}
	
}

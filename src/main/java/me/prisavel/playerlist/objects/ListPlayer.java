/*
 * Wraps an online player and turns them into a head item for the list menu. The item's lore is a
 * snapshot of their status, read from the player, the economy and the permission service at the
 * moment the item is built.
 */
package me.prisavel.playerlist.objects;

import java.util.Arrays;

import me.prisavel.playerlist.Core;

import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class ListPlayer {

	private Player player;
	
	public ListPlayer(Player player) {
		this.player = player;
	}
	
	public ItemStack toItem() {
		ItemStack item = new ItemStack(Material.SKULL_ITEM, 1, (short) SkullType.PLAYER.ordinal());
		SkullMeta meta = (SkullMeta) item.getItemMeta();
		meta.setOwner(player.getName());
		meta.setLore(Arrays.asList(getLore()));
		// The click handler parses this "<name>'s Head" format back into a player name, so
		// changing it breaks teleporting.
		meta.setDisplayName(Core.getInstance.config.PRIME_COLOR + player.getName() + "'s Head");
		item.setItemMeta(meta);
		
		return item;
	}
	
	private String[] getLore() {
		boolean op = player.isOp();
		
		double balance = Core.economy.getBalance(player);
		String world = player.getLocation().getWorld().getName();
		int y = player.getLocation().getBlockY();
		String rank = Core.permission.getPrimaryGroup(player);
		// True only while flight is allowed and the player is actually flying.
		boolean hasFly = player.getAllowFlight() && player.isFlying();
		
		String prime = Core.getInstance.config.PRIME_COLOR;
		String second = Core.getInstance.config.SECONDARY_COLOR;
		
		String[] lore = new String[] { 
				prime + "Is OP: " + second + op,
				
				prime + "Balance: " + second + "$" + balance,
				prime + "World: " + second + world,
				prime + "Y: " + second + y,
				prime + "Rank: " + second + rank,
				prime + "Has Fly: " + second + hasFly,
				prime + "Click to teleport!"
		};
		
		return lore;
	}
	
}

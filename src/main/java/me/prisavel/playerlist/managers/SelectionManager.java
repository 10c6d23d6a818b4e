/*
 * Holds one player's page position over a list of player heads and builds the 54-slot menu for
 * that page, with 45 heads above a control row. The paging methods move the page and rebuild it,
 * and inv stays null until update has run.
 */
package me.prisavel.playerlist.managers;

import java.util.ArrayList;

import me.prisavel.playerlist.Core;
import me.prisavel.playerlist.objects.ListPlayer;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;

public class SelectionManager {

	public Inventory inv;
	
	private int current_page;
	private int per_page;
	private int total_players;
	private int pages;
	
	private ArrayList<ListPlayer> players;
	
	public SelectionManager(ArrayList<ListPlayer> players) {
		this.players = players;
		
		current_page = 0;
		// 45 fills the five rows above the control row.
		per_page = 45;
		// Integer division runs before Math.round, so this is a floor: 90 players give 1, 91
		// give 2. pages is the last zero-based page index.
		pages = (Math.round((players.size() - 1) / per_page));
		total_players = players.size();
	}
	
	public Inventory updatePlayers(ArrayList<ListPlayer> players) {
		this.players = players;
		this.total_players = players.size();
		this.pages = (Math.round((players.size() - 1) / per_page));
		this.total_players = players.size();
		
		// Clamps the page when players leave: going from 100 players to 60 moves page index 2 back
		// to 1.
		if (current_page > pages)
			current_page = pages;
		
		return update();
	}
	
	public Inventory nextPage() {
		// At either end the existing menu is returned unchanged rather than rebuilt.
		if (current_page >= pages)
			return this.inv;
		
		current_page++;
		return update();
	}
	
	public Inventory backPage() {
		if (current_page == 0)
			return this.inv;
		
		current_page--;
		return update();
	}
	
	public Inventory update() {
		// Every call makes a new inventory, and its title names the one-based page.
		Inventory inv = Bukkit.createInventory(null, 54, Core.getInstance.config.PRIME_COLOR + "Player List - Page " + (current_page + 1));
		
		this.inv = inv;
		
		boolean next = false, back = false;
		
		// Next appears only if players remain past this page. With 50 players, page 0 holds 45 and
		// shows Next, but page 1 does not.
		if (current_page < pages && total_players > ((current_page + 1) * per_page))
			next = true;
		
		if (current_page != 0)
			back = true;
		Core.getInstance.manager.setup(inv, next, back);
		for (int i = (current_page * per_page); i < ((current_page + 1) * per_page); i++) {
			if (total_players == i) {
				if (!inv.contains(players.get(current_page * per_page).toItem())) {
					inv.addItem(players.get(current_page * per_page).toItem());
				}
			} else if (total_players > i) {
				if (players.get(i) == null || !inv.contains(players.get(i).toItem())) 
					inv.addItem(players.get(i).toItem());
			}
		}
		return inv;
	}
}

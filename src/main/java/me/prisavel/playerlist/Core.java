/*
 * Starts the plugin and serves its one command. Enabling loads the config, creates the shared
 * PlayerManager, takes the Economy and Permission providers registered with the server, and
 * registers the click, join and quit listeners. When a player runs the command, it builds a new
 * SelectionManager from the manager's current list players, stores it under that player, and opens
 * the inventory its update returns.
 */
package me.prisavel.playerlist;

import me.prisavel.playerlist.events.InventoryClick;
import me.prisavel.playerlist.events.PlayerJoin;
import me.prisavel.playerlist.events.PlayerQuit;
import me.prisavel.playerlist.managers.PlayerManager;
import me.prisavel.playerlist.managers.SelectionManager;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Core extends JavaPlugin {

	public static Core getInstance;
	
	public static Economy economy;
	public static Permission permission;
	
	public Config config;
	public PlayerManager manager;
	
	@Override
	public void onEnable() {
		// Set first: the listeners read it when they are built.
		getInstance = this;
		saveDefaultConfig();
		config = new Config(this);
		manager = new PlayerManager();
		
		// Both providers are read once here and kept in static fields, so a provider registered
		// after enabling is not seen.
		economy = Bukkit.getServicesManager().getRegistration(Economy.class).getProvider();
		permission = Bukkit.getServicesManager().getRegistration(Permission.class).getProvider();
		
		Bukkit.getPluginManager().registerEvents(new InventoryClick(), this);
		Bukkit.getPluginManager().registerEvents(new PlayerJoin(), this);
		Bukkit.getPluginManager().registerEvents(new PlayerQuit(), this);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Senders that are not players only get this message. Returning true stops Bukkit from
		// printing the command's usage text.
		if (!(sender instanceof Player)) {
			sender.sendMessage(config.PRIME_COLOR + "Only players can open the player list.");
			return true;
		}
		Player player = (Player) sender;
		// Each run builds a new selection from the list as it stands now, rather than reusing an
		// earlier one.
		SelectionManager sm = new SelectionManager(manager.getListPlayers());
		manager.addSelection(player, sm);
		player.openInventory(sm.update());
		return true;
	}
	
}

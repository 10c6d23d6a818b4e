// A stand-in for the Vault plugin: serves one Economy and one Permission that read each player's
// balance and primary group from this plugin's config.yml.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class VaultStandIn extends JavaPlugin {

	@Override
	public void onEnable() {
		saveDefaultConfig();
		Economy economy = player -> getConfig().getDouble("balances." + player.getName(), 0);
		Permission permission = new Permission() {
			@Override
			public String getPrimaryGroup(Player player) {
				return getConfig().getString("groups." + player.getName(), "default");
			}
		};
		Bukkit.getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
		Bukkit.getServicesManager().register(Permission.class, permission, this, ServicePriority.Normal);
	}

}

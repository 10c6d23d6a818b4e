/*
 * Loads the two chat colour prefixes from the plugin configuration once, at construction, turning
 * '&' colour codes into formatted strings that other classes read directly.
 */
package me.prisavel.playerlist;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

public class Config {

	Core core;
	FileConfiguration config;
	
	public String PRIME_COLOR;
	public String SECONDARY_COLOR;
	
	public Config(Core instance) {
		core = instance;
		config = core.getConfig();
		
		PRIME_COLOR = color(config.getString("Colors.Prime"));
		SECONDARY_COLOR = color(config.getString("Colors.Secondary"));
	}
	
	private String color(String string) {
		return ChatColor.translateAlternateColorCodes('&', string);
	}
	
}

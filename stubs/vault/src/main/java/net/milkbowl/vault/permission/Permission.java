// A stand-in for Vault's Permission: only the member that PlayerList calls.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {

	public abstract String getPrimaryGroup(Player player);

}

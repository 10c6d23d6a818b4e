// A stand-in for Vault's Economy: only the member that PlayerList calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

	double getBalance(OfflinePlayer player);

}

#!/bin/sh
# Starts a real Spigot 1.8.8 server in server/ with PlayerList.jar and the Vault stand-in (build
# both first, see README.md). The arguments are handed on to the server, e.g. -p 25599.
set -e
cd "$(dirname "$0")"
mkdir -p server/plugins
[ -f server/spigot-1.8.8-R.jar ] || mvn -q dependency:copy -Dartifact=com.github.azbh111:spigot-1.8.8:R -DoutputDirectory=server
cp target/PlayerList.jar stubs/vault/target/Vault.jar server/plugins/
cd server
exec java -cp spigot-1.8.8-R.jar org.bukkit.craftbukkit.Main "$@"

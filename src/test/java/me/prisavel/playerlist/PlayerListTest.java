/*
 * Tests Core against a mocked Bukkit server. A static Server mock backs Bukkit for the whole
 * class, and each test gets a fresh Core whose real onEnable runs against mocked plugin manager,
 * scheduler and Vault services. Players are mocks added to a shared online list, which the
 * server's player lookups read. Each mock's openInventory adds that player to the inventory's
 * viewers. Helpers capture the listeners registered at enable and drive them with built events.
 * The tests then read back the opened inventories by title, slot names and head items.
 */
package me.prisavel.playerlist;

import static net.bytebuddy.matcher.ElementMatchers.isAbstract;
import static net.bytebuddy.matcher.ElementMatchers.named;
import static net.bytebuddy.matcher.ElementMatchers.returns;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.util.*;
import java.util.logging.Logger;

import me.prisavel.playerlist.events.*;
import me.prisavel.playerlist.managers.SelectionManager;
import me.prisavel.playerlist.objects.ListPlayer;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.scaffold.MethodGraph;
import net.bytebuddy.implementation.FixedValue;
import net.bytebuddy.implementation.MethodCall;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import net.minecraft.server.v1_8_R3.DispenserRegistry;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryCustom;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.*;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.BukkitScheduler;
import org.junit.*;
import org.mockito.ArgumentCaptor;

/** Runs Core's real onEnable and command on a stood-in server, then each job through what they register. */
public class PlayerListTest {

	/**
	 * Static because Bukkit accepts its server only once, so one mock serves every test and its
	 * recorded calls are cleared in enable.
	 */
	static final Server server = mock(Server.class);
	/**
	 * Cleared before each test. Its order is the join order, which sets both the order of heads
	 * and each player's height.
	 */
	static final List<Player> online = new ArrayList<Player>();
	static final World world = mock(World.class);

	/**
	 * Real methods run, except getConfig and saveDefaultConfig, which enable stubs so the config
	 * comes straight from the source resource.
	 */
	Core core = mock(Core.class, CALLS_REAL_METHODS);
	PluginManager plugins = mock(PluginManager.class);
	BukkitScheduler scheduler = mock(BukkitScheduler.class);
	Economy economy = mock(Economy.class);
	Permission permission = mock(Permission.class);

	@BeforeClass
	public static void startServer() throws Exception {
		DispenserRegistry.c();
		when(server.getLogger()).thenReturn(Logger.getLogger("server"));
		when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
		// Inventories are real CraftInventoryCustom objects with a null holder, so tests can read
		// their items, titles and viewers.
		when(server.createInventory(any(), anyInt(), anyString())).thenAnswer(a -> new CraftInventoryCustom(null, a.<Integer>getArgument(1), a.<String>getArgument(2)));
		// Exact-name match over the online list, or null when nobody matches.
		when(server.getPlayer(anyString())).thenAnswer(a -> online.stream().filter(p -> p.getName().equals(a.getArgument(0))).findFirst().orElse(null));
		when(world.getName()).thenReturn("world");
		// getOnlinePlayers stands twice in Server's bytecode, so a subclass answers it and hands the rest to the mock.
		Bukkit.setServer(new ByteBuddy().with(MethodGraph.Compiler.Default.forJVMHierarchy()).subclass(Server.class)
				.method(isAbstract()).intercept(MethodCall.invokeSelf().on(server, Server.class).withAllArguments())
				.method(named("getOnlinePlayers").and(returns(Collection.class))).intercept(FixedValue.value(online))
				.make().load(Server.class.getClassLoader()).getLoaded().newInstance());
	}

	@Before
	public void enable() {
		online.clear();
		// Stubs on the static server survive. Only its recorded calls are dropped, so never()
		// checks see just this test.
		clearInvocations(server);
		ServicesManager services = mock(ServicesManager.class);
		when(server.getServicesManager()).thenReturn(services);
		when(server.getPluginManager()).thenReturn(plugins);
		when(server.getScheduler()).thenReturn(scheduler);
		// Real registrations wrap this test's mocks, so the getProvider calls in onEnable return
		// objects that assertSame can compare.
		when(services.getRegistration(Economy.class)).thenReturn(new RegisteredServiceProvider<Economy>(Economy.class, economy, ServicePriority.Normal, core));
		when(services.getRegistration(Permission.class)).thenReturn(new RegisteredServiceProvider<Permission>(Permission.class, permission, ServicePriority.Normal, core));
		// Every player's group is "default" unless a test stubs one, as Alex's "admin" below.
		when(permission.getPrimaryGroup(any())).thenReturn("default");
		// doReturn is used because when(core.getConfig()) would first run the real method on this
		// real-methods mock.
		doReturn(YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"))).when(core).getConfig();
		doNothing().when(core).saveDefaultConfig();
		// Runs once per test, so this test's plugins mock sees exactly the three registrations
		// that listener() verifies.
		core.onEnable();
	}

	Player join(String name) {
		Player p = mock(Player.class);
		// Each new player stands one block higher than the last. With none online the first gets Y
		// 60, the second 61, as the lore checks expect.
		Location at = new Location(world, 0, 60 + online.size(), 0);
		when(p.getName()).thenReturn(name);
		when(p.getLocation()).thenReturn(at);
		when(p.openInventory(any(Inventory.class))).thenAnswer(a -> {
			// Mirrors a real open. The last test clears these viewers to check that a list nobody
			// views is dropped.
			a.<Inventory>getArgument(0).getViewers().add(p);
			return null;
		});
		online.add(p);
		return p;
	}

	void command(CommandSender sender) {
		core.onCommand(sender, mock(Command.class), "playerlist", new String[0]);
	}

	Inventory opened(Player p) {
		ArgumentCaptor<Inventory> inv = ArgumentCaptor.forClass(Inventory.class);
		verify(p, atLeastOnce()).openInventory(inv.capture());
		// getValue is the most recent capture, so after a click or rebuild this is the newest
		// inventory opened for the player.
		return inv.getValue();
	}

	boolean shows(Inventory inv, Player p) {
		// contains matches by item equality, so a head counts only if ListPlayer builds an
		// identical item for the same player.
		return inv.contains(new ListPlayer(p).toItem());
	}

	String name(Inventory inv, int slot) {
		return inv.getItem(slot).getItemMeta().getDisplayName();
	}

	<T> T listener(Class<T> type) {
		ArgumentCaptor<Listener> listeners = ArgumentCaptor.forClass(Listener.class);
		// times(3) fails if onEnable registers more or fewer listeners with this plugin.
		verify(plugins, times(3)).registerEvents(listeners.capture(), eq(core));
		return listeners.getAllValues().stream().filter(type::isInstance).map(type::cast).findFirst().get();
	}

	InventoryClickEvent click(Player p, Inventory inv, int slot) {
		// Only the viewer and top inventory are stubbed; other view methods run their real code.
		InventoryView view = mock(InventoryView.class, CALLS_REAL_METHODS);
		doReturn(p).when(view).getPlayer();
		doReturn(inv).when(view).getTopInventory();
		InventoryClickEvent e = new InventoryClickEvent(view, SlotType.CONTAINER, slot, ClickType.LEFT, InventoryAction.PICKUP_ALL);
		listener(InventoryClick.class).onInventoryClick(e);
		// Returned so tests can check whether the listener cancelled it.
		return e;
	}

	@Test
	public void startReadsTheConfigTakesVaultAndRegistersTheListeners() {
		assertEquals("§6", core.config.PRIME_COLOR);
		assertEquals("§7", core.config.SECONDARY_COLOR);
		assertSame(economy, Core.economy);
		assertSame(permission, Core.permission);
		assertNotNull(listener(InventoryClick.class));
		assertNotNull(listener(PlayerJoin.class));
		assertNotNull(listener(PlayerQuit.class));
	}

	@Test
	public void playerlistOpensTheFirstPageWithAHeadPerPlayer() {
		Player alex = join("Alex"), steve = join("Steve");
		when(alex.isOp()).thenReturn(true);
		when(alex.getAllowFlight()).thenReturn(true);
		when(alex.isFlying()).thenReturn(true);
		when(steve.getAllowFlight()).thenReturn(true);
		when(economy.getBalance(alex)).thenReturn(12.5);
		when(permission.getPrimaryGroup(alex)).thenReturn("admin");
		// Steve opens the list, yet Alex's head comes first because Alex joined first.
		command(steve);
		Inventory inv = opened(steve);
		assertSame(inv, core.manager.getSelection(steve).inv);
		assertEquals("§6Player List - Page 1", inv.getTitle());
		ItemMeta head = inv.getItem(0).getItemMeta();
		assertEquals("§6Alex's Head", head.getDisplayName());
		// The balance 12.5 comes from the stubbed economy, and Y 60 is Alex's join height.
		assertEquals(Arrays.asList("§6Is OP: §7true", "§6Balance: §7$12.5", "§6World: §7world", "§6Y: §760",
				"§6Rank: §7admin", "§6Has Fly: §7true", "§6Click to teleport!"), head.getLore());
		head = inv.getItem(1).getItemMeta();
		assertEquals("§6Steve's Head", head.getDisplayName());
		assertEquals(Arrays.asList("§6Is OP: §7false", "§6Balance: §7$0.0", "§6World: §7world", "§6Y: §761",
				"§6Rank: §7default", "§6Has Fly: §7false", "§6Click to teleport!"), head.getLore());
		// Slot 45 is past the last head slot (44) and holds a pane.
		assertEquals(Material.STAINED_GLASS_PANE, inv.getItem(45).getType());
	}

	@Test
	public void playerlistFromTheConsoleOnlyAnswers() {
		ConsoleCommandSender console = mock(ConsoleCommandSender.class);
		command(console);
		verify(console).sendMessage("§6Only players can open the player list.");
		// The console path builds no inventory at all.
		verify(server, never()).createInventory(any(), anyInt(), anyString());
	}

	@Test
	public void nextAndBackPageThroughFortySevenPlayers() {
		for (int i = 0; i < 47; i++)
			join("p" + i);
		Player viewer = online.get(0);
		command(viewer);
		Inventory first = opened(viewer);
		assertTrue(shows(first, online.get(44)) && !shows(first, online.get(45)));
		assertEquals("§6Next", name(first, 51));
		assertEquals(Material.STAINED_GLASS_PANE, first.getItem(47).getType());
		click(viewer, first, 51);
		Inventory second = opened(viewer);
		assertEquals("§6Player List - Page 2", second.getTitle());
		assertTrue(shows(second, online.get(45)) && shows(second, online.get(46)) && !shows(second, online.get(0)));
		assertEquals("§6Back", name(second, 47));
		assertEquals(Material.STAINED_GLASS_PANE, second.getItem(51).getType());
		click(viewer, second, 47);
		assertEquals("§6Player List - Page 1", opened(viewer).getTitle());
	}

	@Test
	public void clickingAHeadTeleportsToThatPlayer() {
		Player alex = join("Alex"), steve = join("Steve");
		command(steve);
		// Slot 0 holds Alex's head, the first to join. The click is cancelled and moves Steve to
		// Alex's location.
		assertTrue(click(steve, opened(steve), 0).isCancelled());
		verify(steve).teleport(alex.getLocation());
		verify(steve).sendMessage("§6You have teleported to Alex!");
	}

	@Test
	public void aJoinRebuildsTheOpenLists() {
		Player alex = join("Alex");
		command(alex);
		Player bob = join("Bob");
		listener(PlayerJoin.class).onPlayerJoin(new PlayerJoinEvent(bob, null));
		assertTrue(shows(opened(alex), bob));
	}

	@Test
	public void aQuitDropsTheSelectionThenRebuildsTheOthersLater() {
		Player alex = join("Alex"), bob = join("Bob");
		command(alex);
		command(bob);
		// The quit drops Bob's selection at once but rebuilds the other lists 20 ticks later, by
		// which time the server has removed Bob from the online players.
		listener(PlayerQuit.class).onPlayerQuit(new PlayerQuitEvent(bob, null));
		assertFalse(core.manager.hasSelection(bob));
		online.remove(bob);
		ArgumentCaptor<Runnable> later = ArgumentCaptor.forClass(Runnable.class);
		verify(scheduler).runTaskLater(eq(core), later.capture(), eq(20L));
		// Until the delayed task runs, Alex's list still shows Bob.
		assertTrue(shows(opened(alex), bob));
		later.getValue().run();
		assertFalse(shows(opened(alex), bob));
	}

	@Test
	public void pagingRules() {
		for (int i = 0; i < 45; i++)
			join("p" + i);
		// 45 players exactly fill one page, so slot 51 holds a pane, not Next, and backPage on
		// page 1 returns the same inventory.
		SelectionManager sm = new SelectionManager(core.manager.getListPlayers());
		Inventory full = sm.update();
		assertEquals(Material.STAINED_GLASS_PANE, full.getItem(51).getType());
		assertSame(full, sm.backPage());
		join("p45");
		join("p46");
		sm.updatePlayers(core.manager.getListPlayers());
		Inventory last = sm.nextPage();
		// On the last page, nextPage returns the same inventory.
		assertSame(last, sm.nextPage());
		online.subList(44, 47).clear();
		// Clearing indices 44 to 46 leaves 44 players, one page, so the update lands on page 1
		// though the selection was on page 2.
		assertEquals("§6Player List - Page 1", sm.updatePlayers(core.manager.getListPlayers()).getTitle());
	}

	@Test
	public void clicksInOtherInventoriesAreLeftAloneAndPanesOnlyCancel() {
		Player alex = join("Alex");
		command(alex);
		// A click outside the player list stays uncancelled.
		assertFalse(click(alex, new CraftInventoryCustom(null, 9, "Chest"), 0).isCancelled());
		// With one player, slot 50 holds a pane: the click is cancelled, opens nothing new and
		// teleports nobody.
		assertTrue(click(alex, opened(alex), 50).isCancelled());
		verify(alex).openInventory(any(Inventory.class));
		verify(alex, never()).teleport(any(Location.class));
	}

	@Test
	public void aListWithoutAViewerIsDroppedNotReopened() {
		Player alex = join("Alex");
		command(alex);
		opened(alex).getViewers().clear();
		// With no viewers left, the rebuild removes Alex's selection instead of reopening it, and
		// does not close Alex's inventory.
		core.manager.updateInventories(core.manager.getListPlayers());
		assertFalse(core.manager.hasSelection(alex));
		verify(alex, never()).closeInventory();
	}

}

/*
 * Sets up the mod at load time and holds the server-side handlers that tie players to their
 * villages. Blocks, items and block entity types are declared on deferred registers, and the
 * constructor attaches those registers and every listener to the mod bus or the game bus. Handlers
 * read the per-server VillageData through data(), change its state, then either mark it for saving
 * or flush it. Boss spawns are tagged in persistent NBT when they spawn or join a level, so the
 * death handler can decide whether a kill opens research for the killer's league. Placing a
 * counter, lantern or foyer records it in the village's building map under posKey, and breaking it
 * removes the entry when ownership allows.
 */
package fr.galvino.core;

import com.mojang.logging.LogUtils;

import fr.galvino.cavern.CavernModule;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(BoubousCore.ID)
public final class BoubousCore {
    /**
     * Namespace for every deferred register here, and for the advancement ids that syncResearch
     * builds as "little_village_life:recherches/<key>".
     */
    public static final String ID = "little_village_life";
    public static final Logger LOG = LogUtils.getLogger();

    /**
     * The three registers only collect suppliers; nothing becomes a game object until the
     * constructor registers them on the mod bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, ID);

    /**
     * Counter and lantern share one class; the flag only picks a light level of 14 or 0, and both
     * open the journal when used.
     */
    public static final RegistryObject<Block> COMPTOIR = BLOCKS.register("comptoir", () -> new JournalBlock(false));
    public static final RegistryObject<Block> LANTERNE = BLOCKS.register("lanterne", () -> new JournalBlock(true));
    public static final RegistryObject<Block> FOYER_HABITANT = BLOCKS.register("foyer_habitant", ResidentFoyerBlock::new);
    public static final RegistryObject<Block> CAISSE_EXPEDITION = BLOCKS.register("caisse_expedition", ShippingBinBlock::new);
    /**
     * The supplier calls FOYER_HABITANT.get(), so it must run only at registration time, after the
     * block has been created.
     */
    public static final RegistryObject<BlockEntityType<ResidentFoyerBlockEntity>> FOYER_ENTITY =
            BLOCK_ENTITIES.register("foyer_habitant", () -> BlockEntityType.Builder.m_155273_(
                    ResidentFoyerBlockEntity::new, FOYER_HABITANT.get()).m_58966_(null));
    /**
     * The foyer's block item is registered here rather than in the static block below, because its
     * name "foyer_habitant" must not be registered twice.
     */
    public static final RegistryObject<Item> FOYER_ITEM = ITEMS.register(
            "foyer_habitant", () -> new ResidentFoyerItem(FOYER_HABITANT.get()));
    /**
     * Both the register and the founding deed use JournalItem, so either one opens the journal.
     */
    public static final RegistryObject<Item> REGISTRE = ITEMS.register("registre", JournalItem::new);
    public static final RegistryObject<Item> ACTE = ITEMS.register("acte_fondation", JournalItem::new);
    public static final RegistryObject<Item> PERMIS = ITEMS.register("permis", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ECU = ITEMS.register("ecu", () -> new Item(new Item.Properties()));

    /**
     * Maps an entity registry id to the research key that killing it opens. Several bosses share a
     * key, for example the Ur-Ghast, the Snow Queen and the Valkyrie Queen all give "routes". The
     * Botania doppleganger is left out on purpose and is matched separately, because its key
     * depends on its hard-mode flag. Map.ofEntries rejects duplicate ids when the class loads.
     */
    private static final Map<String, String> BOSSES = Map.ofEntries(
            Map.entry("twilightforest:naga", "agriculture"),
            Map.entry("twilightforest:lich", "archives"),
            Map.entry("mowziesmobs:ferrous_wroughtnaut", "forges"),
            Map.entry("aether:slider", "forges"),
            Map.entry("minecraft:wither", "concessions"),
            Map.entry("bosses_of_mass_destruction:void_blossom", "matiere"),
            Map.entry("cataclysm:the_harbinger", "energie"),
            Map.entry("twilightforest:ur_ghast", "routes"),
            Map.entry("twilightforest:snow_queen", "routes"),
            Map.entry("aether:valkyrie_queen", "routes"),
            Map.entry("minecraft:ender_dragon", "wyvern"),
            Map.entry("cataclysm:ender_guardian", "draconique"),
            Map.entry("cataclysm:ignis", "manufactures"),
            Map.entry("cataclysm:netherite_monstrosity", "manufactures"),
            Map.entry("draconicevolution:draconic_guardian", "chaos"));

    static {
        // Block items exist only for the counter, the lantern and the shipping bin; the foyer's
        // item is FOYER_ITEM.
        ITEMS.register("comptoir", () -> new BlockItem(COMPTOIR.get(), new Item.Properties()));
        ITEMS.register("lanterne", () -> new BlockItem(LANTERNE.get(), new Item.Properties()));
        ITEMS.register("caisse_expedition", () -> new BlockItem(CAISSE_EXPEDITION.get(), new Item.Properties()));
        // Each resident role gets two items, "invitation_<id>" and "portrait_<id>", so role ids
        // must be unique and usable as registry names.
        for (Residents.Role role : Residents.ROLES) {
            ITEMS.register("invitation_" + role.id(),
                    () -> new ResidentInvitationItem(role.id()));
            ITEMS.register("portrait_" + role.id(), () -> new Item(
                    new Item.Properties().m_41487_(1)));
        }
        // Each seed packet's own id is used as its item name.
        for (SeasonalSeedCatalog.Packet packet : SeasonalSeedCatalog.PACKETS) {
            ITEMS.register(packet.id(), () -> new SeedPacketItem(packet));
        }
        // Names are padded to two digits with Locale.ROOT, so chapter 7 becomes "chapter_07" and
        // the range runs from "chapter_01" to "chapter_36".
        for (int chapter = 1; chapter <= 36; chapter++) {
            ITEMS.register(String.format(Locale.ROOT, "chapter_%02d", chapter),
                    () -> new Item(new Item.Properties().m_41487_(1)));
        }
    }

    /**
     * Runs once when the mod loads. All registers are attached before any listener, and
     * CompatFixes and ShippingFoodEmc listen on the mod bus, while everything after them goes on
     * the game bus.
     */
    public BoubousCore() {
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        CavernModule.register(bus);
        ITEMS.register(bus);
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ShippingBinBlockEntity.TYPES.register(bus);
        ArtisanMachines.register(bus);
        BoubousCreativeTabs.register(bus);
        bus.addListener(CompatFixes::attributes);
        JournalNetwork.register();
        ResidentFoyerNetwork.register();
        ShippingPriceNetwork.register();
        bus.addListener(ShippingFoodEmc::enqueue);
        MinecraftForge.EVENT_BUS.addListener(ShippingFoodCatalog::sync);
        MinecraftForge.EVENT_BUS.addListener(this::commands);
        MinecraftForge.EVENT_BUS.addListener(this::tick);
        MinecraftForge.EVENT_BUS.addListener(this::login);
        // Registered at LOWEST so that boss credit is given only after every other death listener
        // has run.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::death);
        MinecraftForge.EVENT_BUS.addListener(this::spawn);
        MinecraftForge.EVENT_BUS.addListener(this::bossJoined);
        // Les dialogues et plans en cours ne survivent ni au départ du joueur ni à l'arrêt du serveur.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            // Only server players carry dialog and blueprint state, so other entities are ignored.
            if (event.getEntity() instanceof ServerPlayer player) {
                ResidentDialogs.close(player);
                BlueprintGuard.abandon(player);
            }
        });
        // Static state for dialogs, blueprints and the food catalog is dropped when the server
        // stops, so a later start in the same process begins empty.
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> {
            ResidentDialogs.clear();
            BlueprintGuard.clear();
            ShippingFoodCatalog.stopped();
        });
        // The food catalog is rebuilt and the market is recovered only once the server has fully
        // started.
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent event) -> {
            ShippingFoodCatalog.rebuild(event.getServer());
            NativeShippingBinMarket.recover(event.getServer());
        });
        // The licence guard comes first among the LOWEST handlers, so the ones that record blocks
        // run only after every other listener has had a chance to cancel the placement or break.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, LicenseGuard::place);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, LicenseGuard::broken);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::place);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::breakBlock);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, ShippingBinBlock::placed);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, NativeShippingBinBlock::placed);
        // Opening and pre-break checks for native bins run at HIGHEST so they can act before any
        // other listener sees the event.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, NativeShippingBinBlock::open);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, NativeShippingBinBlock::beforeBreak);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, Residents::interact);
        MinecraftForge.EVENT_BUS.addListener(NativeResidents::join);
        // The colony town-hall handling is bracketed: beforeTownHall runs at HIGHEST and townHall
        // at LOWEST.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, ColonyAdapter::townHall);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ColonyAdapter::beforeTownHall);
        MinecraftForge.EVENT_BUS.addListener(LicenseGuard::interact);
        MinecraftForge.EVENT_BUS.addListener(LicenseGuard::useItem);
        MinecraftForge.EVENT_BUS.addListener(LicenseGuard::attack);
        MinecraftForge.EVENT_BUS.addListener(LicenseGuard::equipment);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, MultiblockOwnership::forming);
        MinecraftForge.EVENT_BUS.addListener(MultiblockOwnership::tick);
        MinecraftForge.EVENT_BUS.addListener(Caravans::interact);
        MinecraftForge.EVENT_BUS.addListener(Caravans::reload);
    }

    private void commands(RegisterCommandsEvent event) {
        BoubousCommands.register(event.getDispatcher());
    }

    /**
     * One VillageData per server, reached through the player's server, so every player on the
     * server shares the same registry state.
     */
    public static VillageData data(ServerPlayer p) {
        return VillageData.get(p.f_8924_);
    }

    /**
     * The player's UUID in text form is the id stored as a village owner or mayor.
     */
    public static String playerId(ServerPlayer p) {
        return p.m_20148_().toString();
    }

    /**
     * Goes through the cooperation table, so a member of a cooperative resolves to the id its
     * village is stored under. villages.get(owner(p)) depends on this.
     */
    public static String owner(ServerPlayer p) {
        return data(p).state.cooperation.owner(playerId(p));
    }

    public static void tell(ServerPlayer p, String text) {
        p.m_213846_(VillageText.component(text));
    }

    /**
     * Sends a gold "[ label ]" line that runs the command when clicked, so the command needs its
     * leading slash, as in "/boubous".
     */
    public static void button(ServerPlayer p, String label, String command) {
        p.m_213846_(VillageText.component("[ " + label + " ]").m_130938_(
                style -> style.m_131140_(ChatFormatting.GOLD).m_131142_(
                        new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))));
    }

    /**
     * Inventory recovery and league refresh run for every login. Legacy bin migration and research
     * sync run only when the player's owner already has a village. Equipment enforcement and the
     * journal button then apply to everyone.
     */
    private void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            VillageData d = data(p);
            InventoryBridge.recover(p);
            CooperationCommands.refreshLeague(p);
            RegistryState.Village village = d.state.villages.get(owner(p));
            if (village != null) {
                NativeShippingBinBlock.migrateLegacy(p);
                // Flags the data for saving so the legacy migration is kept.
                d.m_77762_();
                syncResearch(p);
            }
            LicenseGuard.enforceEquipment(p);
            button(p, VillageText.source("text.little_village_life.server.0a3e754405e2"), "/boubous");
        }
    }

    private void tick(TickEvent.ServerTickEvent e) {
        // Runs once per second, at the END phase of every 20th server tick. Every other tick
        // returns at once.
        if (e.phase != TickEvent.Phase.END || e.getServer().m_129921_() % 20 != 0) return;
        MinecraftServer server = e.getServer();
        VillageData d = VillageData.get(server);
        // The registry clock never goes backwards. With a stored clock of 5000 and an overworld
        // game time of 1200, the tick still uses 5000.
        long clock = Math.max(d.state.clock, server.m_129783_().m_46467_());
        d.state.tick(clock);

        // Day index of the market closing, taken from the overworld day time shifted by 18000. A
        // day time of 17999 gives -1, 18000 gives 0 and 42000 gives 1, so each market day ends at
        // 18000 into the day.
        long closing = Math.floorDiv(server.m_129783_().m_46468_() - 18_000L, 24_000);
        for (RegistryState.Village settleableVillage : d.state.villages.values()) {
            // closeMarket returns what it paid out for this village. Only a positive amount is
            // announced, and only to online players whose owner matches the village.
            long paid = d.state.closeMarket(
                    settleableVillage.owner, closing, RegistryState.marketBudget(settleableVillage));
            if (paid > 0L) {
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    if (settleableVillage.owner.equals(owner(p))) {
                        tell(p, VillageText.source("text.little_village_life.server.524d4cac9acf")
                                + paid + VillageText.source("text.little_village_life.server.c01671f7648e")
                                + settleableVillage.name + VillageText.source("text.little_village_life.server.d27e1f391ae4"));
                    }
                }
            }
        }
        Caravans.tick(server);
        NativeResidents.tick(server);
        // The outer filter already requires a multiple of 20, so this holds on every tenth
        // one-second pass.
        if (server.m_129921_() % 200 == 0) {
            VillageMaintenance.tick(server);
        }
        // League and research refresh share the 200-tick rate with maintenance, but only cover
        // players currently online.
        if (server.m_129921_() % 200 == 0) { // ligues et recherches des joueurs connectés
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                CooperationCommands.refreshLeague(p);
                syncResearch(p);
            }
        }
        // A single save flag at the end covers every change made during this pass.
        d.m_77762_();
    }

    /**
     * Tags tracked bosses with the name of their spawn type. The native-spawner flag is set only
     * for a tracked boss from a spawner that BossSpawnPolicy recognises.
     */
    private void spawn(MobSpawnEvent.FinalizeSpawn e) {
        MobSpawnType type = e.getSpawnType();
        String entity = Objects.toString(
                ForgeRegistries.ENTITY_TYPES.getKey(e.getEntity().m_6095_()));
        boolean trackedBoss = BOSSES.containsKey(entity)
                || entity.equals("botania:doppleganger");
        boolean nativeSpawner = trackedBoss
                && type == MobSpawnType.SPAWNER
                && BossSpawnPolicy.inNativeSpawner(entity);
        if (trackedBoss) {
            e.getEntity().getPersistentData().m_128359_(
                    "little_village_life_boss_spawn_reason", type.name());
            if (nativeSpawner) {
                e.getEntity().getPersistentData().m_128379_(
                        "little_village_life_native_boss_spawner", true);
            }
        }
        // This test runs for every finalized spawn, not only tracked bosses, so any mob can end up
        // flagged ineligible.
        if (BossSpawnPolicy.ineligible(type.name(), nativeSpawner)) {
            e.getEntity().getPersistentData().m_128379_(
                    "little_village_life_ineligible_boss", true);
        }
    }

    // Un boss invoqué par commande ne compte pas pour les recherches.
    private void bossJoined(EntityJoinLevelEvent event) {
        // Client-side joins are skipped; the flags only matter on the server.
        if (event.getLevel().m_5776_()) return;
        String entity = Objects.toString(
                ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_()));
        // A boss that joins while a summon command is running is marked ineligible, and its spawn
        // reason is set to "COMMAND", replacing any reason written at spawn.
        if ((BOSSES.containsKey(entity) || entity.equals("botania:doppleganger"))
                && BossSpawnPolicy.inSummonCommand()) {
            event.getEntity().getPersistentData().m_128379_(
                    "little_village_life_ineligible_boss", true);
            event.getEntity().getPersistentData().m_128359_(
                    "little_village_life_boss_spawn_reason", "COMMAND");
        }
    }

    /**
     * Only a real player gets credit: the killer must be a server player that is not a fake
     * player, not in creative and not a spectator, and the victim must not carry the ineligible
     * flag.
     */
    private void death(LivingDeathEvent e) {
        if (!(e.getSource().m_7639_() instanceof ServerPlayer p) || p instanceof FakePlayer
                || p.m_7500_() || p.m_5833_()
                || e.getEntity().getPersistentData()
                        .m_128471_("little_village_life_ineligible_boss")) return;
        String entity = Objects.toString(ForgeRegistries.ENTITY_TYPES.getKey(e.getEntity().m_6095_()));
        String key = BOSSES.get(entity);
        // The doppleganger's saved NBT is read, and either spelling of the hard-mode flag selects
        // "gaia_ii" over "gaia".
        if (entity.equals("botania:doppleganger")) {
            // Le mode difficile du gardien de Gaia ouvre une recherche distincte.
            CompoundTag nbt = new CompoundTag();
            e.getEntity().m_20240_(nbt);
            key = nbt.m_128471_("hardMode") || nbt.m_128471_("HardMode") ? "gaia_ii" : "gaia";
        }
        // Entities that are neither in BOSSES nor the doppleganger open nothing.
        if (key == null) return;

        VillageData d = data(p);
        String league = LeagueAdapter.resolve(p);
        // Research is recorded against the killer's league, together with the victim's UUID, its
        // type id and the key. Only the research keys in the returned set are announced.
        Set<String> opened = d.state.recordBoss(league, e.getEntity().m_20148_().toString(), entity, key);
        d.m_77762_();
        // For each newly opened research, every online player in the same league is told and
        // resynced. Players in other leagues see nothing.
        for (String research : opened) for (ServerPlayer member : p.f_8924_.m_6846_().m_11314_()) {
            if (league.equals(LeagueAdapter.resolve(member))) {
                tell(member, VillageText.source("text.little_village_life.server.6b0b865241aa")
                        + VillageText.licenseLabel(research)
                        + VillageText.source("text.little_village_life.server.cce58da70519"));
                syncResearch(member);
            }
        }
    }

    /**
     * Gives the "registre" criterion of the advancement "little_village_life:recherches/<key>" for
     * each research the player's league holds. Keys with no such advancement are skipped, then
     * resident life state is synced.
     */
    public static void syncResearch(ServerPlayer p) {
        // Les recherches de la ligue sont reportées sur les succès « recherches/… ».
        Set<String> keys = data(p).state.research.getOrDefault(LeagueAdapter.resolve(p), Set.of());
        for (String key : keys) {
            Advancement adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(ID, "recherches/" + key));
            if (adv != null) p.m_8960_().m_135988_(adv, "registre");
        }
        Residents.syncLife(p);
    }

    /**
     * Builds "dimension|x,y,z", for example "minecraft:overworld|10,64,-3". This string is the key
     * for building entries in every village, so the same position in two dimensions stays
     * distinct.
     */
    public static String posKey(Level w, BlockPos p) {
        return w.m_46472_().m_135782_() + "|" + p.m_123341_() + "," + p.m_123342_() + "," + p.m_123343_();
    }

    private void place(BlockEvent.EntityPlaceEvent e) {
        Block block = e.getPlacedBlock().m_60734_();
        // Placements of any block other than the counter, the lantern and the foyer are left
        // alone.
        if (block != COMPTOIR.get() && block != LANTERNE.get() && block != FOYER_HABITANT.get()) return;
        // These blocks can only be placed by a real player; placement by anything else is
        // cancelled.
        if (!(e.getEntity() instanceof ServerPlayer p) || p instanceof FakePlayer) {
            e.setCanceled(true);
            return;
        }
        VillageData d = data(p);
        RegistryState.Village v = d.state.villages.get(owner(p));
        // Every validation failure is an IllegalArgumentException, which the catch turns into a
        // red message and a cancelled placement. The checks run before the building map is
        // written.
        try {
            if (block == COMPTOIR.get()) {
                CooperationCommands.requireMayor(p);
                ColonyAdapter.validateSite(p, e.getPos());
                // With no village yet, placing a counter founds one at this position and
                // dimension, tied to the player's league.
                if (v == null) {
                    v = d.state.foundAtCounter(owner(p), p.m_36316_().getName(),
                            p.m_9236_().m_46472_().m_135782_().toString(),
                            e.getPos().m_123341_(), e.getPos().m_123342_(), e.getPos().m_123343_(),
                            LeagueAdapter.resolve(p));
                } else {
                    // An existing village may hold only one counter, and it must be in the
                    // village's dimension. A new counter moves the village's anchor coordinates.
                    RegistryState.check(!v.buildings.containsValue("comptoir"),
                            VillageText.source("text.little_village_life.server.c116d941a901"));
                    RegistryState.check(v.dimension.equals(p.m_9236_().m_46472_().m_135782_().toString()),
                            VillageText.source("text.little_village_life.server.cfb64df95229"));
                    v.x = e.getPos().m_123341_(); v.y = e.getPos().m_123342_(); v.z = e.getPos().m_123343_();
                }
                v.buildings.put(posKey(p.m_9236_(), e.getPos()), "comptoir");
                // Changes are flushed right away rather than waiting for the next one-second save.
                d.flush(p.f_8924_);
                tell(p, VillageText.source("text.little_village_life.server.24edf6023a0e") + v.name
                        + VillageText.source("text.little_village_life.server.824e3fb142a7"));
                if (v.needsNaming) tell(p, VillageText.source("text.little_village_life.server.d2a1ab6ab20b"));
            } else {
                // A lantern or foyer needs an existing village. On failure v is null, but the
                // check throws first.
                RegistryState.check(v != null, VillageText.source("text.little_village_life.server.0937ef40e401"));
                Buildings.validateSite(p, e.getPos());
                // The building kind is stored as "lanterne" or "foyer", matching the block.
                v.buildings.put(posKey(p.m_9236_(), e.getPos()), block == LANTERNE.get() ? "lanterne" : "foyer");
                d.flush(p.f_8924_);
                tell(p, block == FOYER_HABITANT.get()
                        ? VillageText.source("text.little_village_life.server.b17c196f1e44") + v.name + VillageText.source("text.little_village_life.server.a5e6ced5578e")
                        : VillageText.source("text.little_village_life.server.f24d4ceca0cf") + v.name + ".");
            }
        } catch (IllegalArgumentException ex) {
            // The "§c" prefix shows the error text in red.
            tell(p, "§c" + ex.getMessage());
            e.setCanceled(true);
        }
    }

    /**
     * Only the first village whose buildings contain this position is considered, and the loop
     * returns after it. A non-owner is refused. A counter can be removed only by the player whose
     * own id is the village owner, not by another cooperative member. Otherwise the entry is
     * removed and flushed. Positions that belong to no village are not touched.
     */
    private void breakBlock(BlockEvent.BreakEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer p)) return;
        String key = posKey(p.m_9236_(), e.getPos());
        VillageData d = data(p);
        for (RegistryState.Village v : d.state.villages.values()) if (v.buildings.containsKey(key)) {
            if (!v.owner.equals(owner(p))) {
                tell(p, VillageText.source("text.little_village_life.server.a9580d1128b2") + v.name + ".");
                e.setCanceled(true);
            } else if ("comptoir".equals(v.buildings.get(key)) && !v.owner.equals(playerId(p))) {
                tell(p, VillageText.source("text.little_village_life.coop.error.mayor_only"));
                e.setCanceled(true);
            } else {
                String kind = v.buildings.remove(key);
                d.flush(p.f_8924_);
                if ("comptoir".equals(kind)) tell(p, VillageText.source("text.little_village_life.server.894bc153e326"));
            }
            return;
        }
    }

    private static final class JournalBlock extends Block {
        JournalBlock(boolean light) {
            // The light flag is captured in the closure, so every state of the lantern gives 14
            // and every state of the counter gives 0.
            super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                    .m_60913_(2.5F, 6.0F).m_60955_().m_60953_(state -> light ? 14 : 0));
        }

        /**
         * The journal opens only on the server; the result follows the level's client-side flag.
         */
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                         Player player, InteractionHand hand, BlockHitResult hit) {
            if (player instanceof ServerPlayer p) BoubousCommands.journal(p);
            return InteractionResult.m_19078_(level.f_46443_);
        }
    }

    /**
     * Stands for both the register and the founding deed. Using it opens the journal on the server
     * and leaves the held stack as it was.
     */
    private static final class JournalItem extends Item {
        JournalItem() {
            super(new Item.Properties().m_41487_(1));
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            if (player instanceof ServerPlayer p) BoubousCommands.journal(p);
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
        }
    }
}

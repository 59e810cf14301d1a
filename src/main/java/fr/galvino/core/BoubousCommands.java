/*
 * Builds the player command tree under the boubous root and holds the handlers for its simplest
 * views: journal, help, licences, stock, deposit, withdraw, sale and shipment listing. Almost
 * every player branch runs through execute, which refreshes the league, runs the action, then
 * flushes the player's saved data, turning failures into chat messages. Village records are
 * reached through BoubousCore.data(p).state, keyed by BoubousCore.owner(p), and most handlers
 * start by requiring that village to exist. The debug branch alone skips execute.
 * CooperationCommands adds its own branches to the same root before the tree is handed to the
 * dispatcher.
 */
package fr.galvino.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.registries.ForgeRegistries;

public final class BoubousCommands {
    /**
     * Lets each subcommand be written as a lambda that may throw checked exceptions, receiving the
     * resolved player and the raw context for argument reads.
     */
    @FunctionalInterface interface Action { void run(ServerPlayer p, CommandContext<CommandSourceStack> c) throws Exception; }

    static int execute(CommandContext<CommandSourceStack> context, Action action) throws CommandSyntaxException {
        // The context lookup sits outside the try, so anything it throws is not caught here and
        // reaches the dispatcher, as the throws clause allows.
        ServerPlayer player = context.getSource().m_81375_();
        // Order matters: the league is refreshed before the action so it sees current membership,
        // and the flush runs only when the action returns normally, so a failed action saves
        // nothing here.
        try {
            CooperationCommands.refreshLeague(player);
            action.run(player, context);
            // Returning 1 reports one success to Brigadier; both catch branches return 0 so the
            // dispatcher counts the command as failed without raising an error of its own.
            BoubousCore.data(player).flush(player.f_8924_);
            return 1;
        } catch (IllegalArgumentException e) {
            BoubousCore.tell(player, "§c" + e.getMessage());
            return 0;
        } catch (Exception e) {
            BoubousCore.LOG.error("Village action interrupted", e);
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.eb306c41322c"));
            return 0;
        }
    }

    /**
     * Every branch is attached to one builder and registered once at the end; the bare boubous
     * command falls back to the journal, the same as boubous journal.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        var root = Commands.m_82127_("boubous")
                .executes(c -> execute(c, (p, x) -> journal(p)));
        root.then(Commands.m_82127_("journal").executes(c -> execute(c, (p,x)->journal(p))));
        root.then(Commands.m_82127_("aide").executes(c -> execute(c, (p,x)->help(p))));
        root.then(Commands.m_82127_("depart").executes(c -> execute(c, (p,x)->ResidentStarter.claim(p))));
        // Naming needs the mayor role, an existing village and a comptoir among its buildings, in
        // that order; the orientation word is suggested from RegistryState.ORIENTATIONS and the
        // name is a greedy string, so it may contain spaces and must come last.
        root.then(Commands.m_82127_("definir").then(Commands.m_82129_("orientation", StringArgumentType.word())
                .suggests((c,b)-> SharedSuggestionProvider.m_82970_(RegistryState.ORIENTATIONS,b))
                .then(Commands.m_82129_("nom",StringArgumentType.greedyString()).executes(c -> execute(c, (p,x)->{
                    CooperationCommands.requireMayor(p);
                    var data=BoubousCore.data(p); var village=data.state.require(BoubousCore.owner(p));
                    RegistryState.check(village.buildings.containsValue("comptoir"),
                            VillageText.source("text.little_village_life.server.7c22f0854c00"));
                    data.state.nameFirstVillage(BoubousCore.owner(p),StringArgumentType.getString(x,"nom"),StringArgumentType.getString(x,"orientation"));
                    // The confirmation reads village.name and village.orientation after
                    // nameFirstVillage, from the same object fetched before the call, then opens
                    // the journal.
                    BoubousCore.tell(p,VillageText.source("text.little_village_life.server.a1b13e54d1aa")+village.name
                            +VillageText.source("text.little_village_life.server.95faf18a1195")+VillageText.orientation(village.orientation)+".");
                    JournalNetwork.openJournal(p);
                })))));
        root.then(Commands.m_82127_("comptoir")
                .then(Commands.m_82127_("ramasser").executes(c -> execute(c, (p,x)->pickupCounter(p)))));
        // accueil and telephone appeler both suggest the ids of Residents.ROLES; the typed word is
        // passed through unchanged, so a word not in the list still reaches the handler.
        root.then(Commands.m_82127_("accueil").then(Commands.m_82129_("metier", StringArgumentType.word())
                .suggests((c,b)->SharedSuggestionProvider.m_82981_(Residents.ROLES.stream().map(Residents.Role::id),b))
                .executes(c->execute(c,(p,x)->Residents.welcome(p,StringArgumentType.getString(x,"metier"))))));
        root.then(Commands.m_82127_("telephone")
                .then(Commands.m_82127_("appeler").then(Commands.m_82129_("metier", StringArgumentType.word())
                        .suggests((c,b)->SharedSuggestionProvider.m_82981_(Residents.ROLES.stream().map(Residents.Role::id),b))
                        .executes(c->execute(c,(p,x)->ResidentDialogs.dial(p,StringArgumentType.getString(x,"metier"))))))
                .then(Commands.m_82127_("raccrocher").executes(c->execute(c,(p,x)->ResidentDialogs.close(p)))));
        root.then(Commands.m_82127_("colonie").executes(c->execute(c,(p,x)->ColonyAdapter.show(p))));
        root.then(Commands.m_82127_("licences").executes(c -> execute(c, (p,x)->licenses(p))));
        // Reorienting is mayor-only and passes a day number: the server tick value floor-divided
        // by 24000, so 50000 ticks gives day 2 and 23999 gives day 0.
        root.then(Commands.m_82127_("orientation").then(Commands.m_82129_("choix", StringArgumentType.word())
                .suggests((c,b)-> SharedSuggestionProvider.m_82970_(RegistryState.ORIENTATIONS,b))
                .executes(c -> execute(c, (p,x)->{CooperationCommands.requireMayor(p); BoubousCore.data(p).state.reorient(BoubousCore.owner(p), StringArgumentType.getString(x,"choix"), Math.floorDiv(p.f_8924_.m_129783_().m_46468_(),24000)); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.dd70c1341f99"));}))));
        // Licence ids are suggested from RegistryState.LICENSES; the purchase itself goes straight
        // to state.buy, with no mayor check in this branch.
        root.then(Commands.m_82127_("acheter").then(Commands.m_82129_("licence", StringArgumentType.word())
                .suggests((c,b)->SharedSuggestionProvider.m_82981_(RegistryState.LICENSES.stream().map(RegistryState.License::id),b))
                .executes(c -> execute(c, (p,x)->{BoubousCore.data(p).state.buy(BoubousCore.owner(p), StringArgumentType.getString(x,"licence")); BoubousCore.tell(p, VillageText.source("text.little_village_life.server.e272a4709a6a"));}))));
        // Research is looked up by the key from LeagueAdapter.resolve; a league with no entry
        // falls back to an empty set and gets the empty notice, otherwise each key is turned into
        // its licence label and the labels are joined with commas.
        root.then(Commands.m_82127_("recherches").executes(c -> execute(c, (p,x)->{BoubousCore.tell(p, VillageText.source("text.little_village_life.server.d3e3e7ff56a1")); Set<String> keys=BoubousCore.data(p).state.research.getOrDefault(LeagueAdapter.resolve(p),Set.of()); BoubousCore.tell(p, keys.isEmpty()?VillageText.source("text.little_village_life.server.a88b4b307328"):String.join(", ",keys.stream().map(VillageText::licenseLabel).toList()));})));
        // The bare depot prints the stock list; ouvrir first requires a comptoir building, then
        // opens a DepotMenu. Quantity bounds differ per branch: deposer 1 to 64, retirer 1 to
        // 9*256 = 2304, reserver 0 to 64*256 = 16384, so a reserve can be set back to zero.
        root.then(Commands.m_82127_("depot").executes(c -> execute(c, (p,x)->stock(p)))
                .then(Commands.m_82127_("ouvrir").executes(c -> execute(c, (p,x)->{RegistryState.Village village=BoubousCore.data(p).state.require(BoubousCore.owner(p)); RegistryState.check(village.buildings.containsValue("comptoir"),VillageText.source("text.little_village_life.server.7e909fd1bb50")); p.m_5893_(new SimpleMenuProvider((i,inv,person)->new DepotMenu(i,inv),VillageText.component(VillageText.source("text.little_village_life.server.e5be940355ca"))));})))
                .then(Commands.m_82127_("deposer").then(Commands.m_82129_("quantite", IntegerArgumentType.integer(1,64)).executes(c -> execute(c,(p,x)->deposit(p,IntegerArgumentType.getInteger(x,"quantite"))))))
                .then(Commands.m_82127_("retirer").then(Commands.m_82129_("stock", StringArgumentType.word()).then(Commands.m_82129_("quantite", IntegerArgumentType.integer(1, 9*256)).executes(c -> execute(c, (p,x)->withdraw(p,StringArgumentType.getString(x,"stock"),IntegerArgumentType.getInteger(x,"quantite")))))))
                .then(Commands.m_82127_("reserver").then(Commands.m_82129_("stock", StringArgumentType.word()).then(Commands.m_82129_("quantite", IntegerArgumentType.integer(0, 64*256)).executes(c -> execute(c, (p,x)->{BoubousCore.data(p).state.reserve(BoubousCore.owner(p),StringArgumentType.getString(x,"stock"),IntegerArgumentType.getInteger(x,"quantite")); BoubousCore.tell(p, VillageText.source("text.little_village_life.server.74b11a7aef9b"));}))))));
        // vendre accepts 1 to 64 per command, matching the most the stock list's sell button ever
        // offers (16).
        root.then(Commands.m_82127_("vendre").then(Commands.m_82129_("stock", StringArgumentType.word()).then(Commands.m_82129_("quantite", IntegerArgumentType.integer(1,64)).executes(c -> execute(c, (p,x)->sell(p,StringArgumentType.getString(x,"stock"),IntegerArgumentType.getInteger(x,"quantite")))))));
        root.then(Commands.m_82127_("fournitures").executes(c -> execute(c, (p, x) -> DailyMarket.show(p)))
                .then(Commands.m_82127_("acheter").then(Commands.m_82129_("offre", StringArgumentType.word())
                        .executes(c -> execute(c, (p, x) -> DailyMarket.buy(p, StringArgumentType.getString(x, "offre")))))));
        // The festival view lists each basket need as available/required, then the status line;
        // the offer button appears only when HarvestFestival.ready is true, though fete offrir can
        // also be typed directly.
        root.then(Commands.m_82127_("fete").executes(c -> execute(c, (p, x) -> {
                    var village = BoubousCore.data(p).state.require(BoubousCore.owner(p));
                    BoubousCore.tell(p, VillageText.source("text.little_village_life.server.ee9b6585f016") + village.harvestFestivals + VillageText.source("text.little_village_life.server.71f86df2c049") + village.name);
                    for (var need : HarvestFestival.BASKET)
                        BoubousCore.tell(p, need.label() + " : " + HarvestFestival.available(village, need.item()) + "/" + need.count() + VillageText.source("text.little_village_life.server.86a28b029611"));
                    BoubousCore.tell(p, HarvestFestival.status(p, village));
                    if (HarvestFestival.ready(p, village)) BoubousCore.button(p, VillageText.source("text.little_village_life.server.3fe3f78b3ba7"), "/boubous fete offrir");
                })).then(Commands.m_82127_("offrir").executes(c -> execute(c, (p, x) -> HarvestFestival.celebrate(p)))));
        // A route offer takes a player buyer, 1 to 512 items and a price from 0 to
        // RegistryState.MAX_COINS. state.offer returns the new shipment id, and the stored
        // shipment is reread so the board shows its cargo and price; the same board and permission
        // notice go to both seller and buyer, and only the buyer gets the button to the shipments
        // list.
        root.then(Commands.m_82127_("route").then(Commands.m_82127_("proposer").then(Commands.m_82129_("acheteur", EntityArgument.m_91466_()).then(Commands.m_82129_("stock", StringArgumentType.word()).then(Commands.m_82129_("quantite", IntegerArgumentType.integer(1,512)).then(Commands.m_82129_("prix", LongArgumentType.longArg(0,RegistryState.MAX_COINS)).executes(c -> execute(c, (p,x)->{var buyer=EntityArgument.m_91474_(x,"acheteur"); var state=BoubousCore.data(p).state; String id=state.offer(BoubousCore.owner(p),BoubousCore.owner(buyer),StringArgumentType.getString(x,"stock"),IntegerArgumentType.getInteger(x,"quantite"),LongArgumentType.getLong(x,"prix")); var route=state.shipment(id); var source=state.require(route.seller); var target=state.require(route.buyer); var plan=RoutePresentation.plan(source,target); String board=VillageText.source("text.little_village_life.server.f067229a15a1")+id+" : "+route.cargo.label+" ×"+route.cargo.count+" · "+route.price+VillageText.source("text.little_village_life.server.a84f92bc3d0e")+source.name+" → "+target.name+VillageText.source("text.little_village_life.server.b57e9e29e196")+plan.mode()+" ("+plan.distance()+VillageText.source("text.little_village_life.server.b733bf695bed"); BoubousCore.tell(p,board); BoubousCore.tell(buyer,board); String notice=plan.allowed()?VillageText.source("text.little_village_life.server.d3ba830cd620"):VillageText.source("text.little_village_life.server.2090c2705ceb")+plan.requirement(); BoubousCore.tell(p,notice); BoubousCore.tell(buyer,notice); BoubousCore.button(buyer,VillageText.source("text.little_village_life.server.9d0a1dba88e5"),"/boubous expeditions");})))))))
                .then(Commands.m_82127_("accepter").then(Commands.m_82129_("id", StringArgumentType.word()).executes(c -> execute(c, (p,x)->Caravans.accept(p,StringArgumentType.getString(x,"id"))))))
                .then(Commands.m_82127_("annuler").then(Commands.m_82129_("id", StringArgumentType.word()).executes(c -> execute(c, (p,x)->{BoubousCore.data(p).state.cancel(BoubousCore.owner(p),StringArgumentType.getString(x,"id")); BoubousCore.tell(p, VillageText.source("text.little_village_life.server.594a17e9f53b"));})))));
        // expeditions lists every shipment where the player's village is seller or buyer.
        root.then(Commands.m_82127_("expeditions").executes(c -> execute(c, (p,x)->shipments(p))));
        // This second route node is merged by Brigadier into the earlier one, so rappeler sits
        // beside proposer, accepter and annuler.
        root.then(Commands.m_82127_("route").then(Commands.m_82127_("rappeler").then(Commands.m_82129_("id", StringArgumentType.word()).executes(c -> execute(c, (p,x)->Caravans.recover(p,StringArgumentType.getString(x,"id")))))));
        // objectifs alone shows page 0; the page argument only has a lower bound of 0.
        root.then(Commands.m_82127_("objectifs").executes(c -> execute(c, (p,x)->Objectives.show(p,0)))
                .then(Commands.m_82129_("page", IntegerArgumentType.integer(0)).executes(c -> execute(c, (p,x)->Objectives.show(p,IntegerArgumentType.getInteger(x,"page"))))));
        root.then(Commands.m_82127_("objectif").then(Commands.m_82127_("valider").then(Commands.m_82129_("id", StringArgumentType.word()).executes(c -> execute(c, (p,x)->Objectives.claim(p,StringArgumentType.getString(x,"id")))))));
        // History prints settled sales, delivered shipments and the current size of the village's
        // sales list.
        root.then(Commands.m_82127_("historique").executes(c -> execute(c, (p,x)->{var v=BoubousCore.data(p).state.require(BoubousCore.owner(p)); BoubousCore.tell(p, VillageText.source("text.little_village_life.server.30ff4f3c1b27")+v.name); BoubousCore.tell(p, VillageText.source("text.little_village_life.server.6a602d755254")+v.salesSettled+VillageText.source("text.little_village_life.server.76822f92bd71")+v.shipmentsDelivered+VillageText.source("text.little_village_life.server.9852d4f5e60a")+v.sales.size());})));
        root.then(Commands.m_82127_("batiments").executes(c -> execute(c, (p,x)->Buildings.show(p))));
        root.then(Commands.m_82127_("habitants").executes(c -> execute(c, (p,x)->Residents.show(p))));
        root.then(Commands.m_82127_("machine").then(Commands.m_82127_("rattacher").executes(c -> execute(c, (p,x)->LicenseGuard.attach(p)))));
        // Only sources that pass the requires test with 2 can see or run this branch. It does not
        // go through execute, so no player is needed and nothing is flushed; an IOException from
        // the export becomes a command syntax exception that the dispatcher reports to the source.
        root.then(Commands.m_82127_("debug").requires(s->s.m_6761_(2)).then(Commands.m_82127_("registries").executes(c -> {
            try { String path = DebugExports.write(c.getSource().m_81377_());
                c.getSource().m_288197_(() -> VillageText.component(VillageText.source("text.little_village_life.server.5a339b3f4f98") + path), false);
                return 1;
            } catch(IOException e) { throw new SimpleCommandExceptionType(VillageText.component(VillageText.source("text.little_village_life.server.1fde40360a7c")+e.getMessage())).create(); }
        })));
        // Six resident actions share one argument shape, so they are built in a loop; each
        // executes lambda captures its own action string and routes to the matching handler.
        var resident = Commands.m_82127_("habitant");
        for(String action: List.of("inviter","parler","cadeau","loger","boutique","rappeler")) resident.then(Commands.m_82127_(action)
            .then(Commands.m_82129_("metier", StringArgumentType.word())
                .suggests((c,b)->SharedSuggestionProvider.m_82981_(Residents.ROLES.stream().map(Residents.Role::id),b))
                .executes(c -> execute(c, (p,x)->{String id=StringArgumentType.getString(x,"metier");
                    // The default case does nothing and is never reached, since each name in the
                    // list has its own case.
                    switch(action){case "inviter"->Residents.invite(p,id);case "parler"->Residents.talk(p,id);case "cadeau"->Residents.gift(p,id);case "loger"->Residents.house(p,id);case "boutique"->ResidentShops.show(p,id);case "rappeler"->Residents.recall(p,id);default->{}}}))));
        // habitant acheter takes a role id and an offer id with no suggestions, and is attached to
        // the same habitant node as the loop's branches.
        resident.then(Commands.m_82127_("acheter").then(Commands.m_82129_("metier",StringArgumentType.word()).then(Commands.m_82129_("offre",StringArgumentType.word()).executes(c->execute(c,(p,x)->ResidentShops.buy(p,StringArgumentType.getString(x,"metier"),StringArgumentType.getString(x,"offre")))))));
        root.then(resident);
        // Building preview and purchase both take a plan word that is passed unchecked to
        // Buildings.
        root.then(Commands.m_82127_("batiment").then(Commands.m_82127_("apercu").then(Commands.m_82129_("plan", StringArgumentType.word()).executes(c -> execute(c, (p,x)->Buildings.preview(p,StringArgumentType.getString(x,"plan"))))))
                .then(Commands.m_82127_("acheter").then(Commands.m_82129_("plan", StringArgumentType.word()).executes(c -> execute(c, (p,x)->Buildings.buy(p,StringArgumentType.getString(x,"plan")))))));
        // CooperationCommands must add its branches before d.register, because registering builds
        // the tree from the builder and later additions would not be included.
        CooperationCommands.register(root);
        d.register(root);
    }

    /**
     * Uses villages.get instead of require, so a player without a village sees a notice and still
     * gets the journal opened rather than an error.
     */
    public static void journal(ServerPlayer p) {
        RegistryState.Village v=BoubousCore.data(p).state.villages.get(BoubousCore.owner(p));
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.1d8d50b6612b"));
        if(v==null){BoubousCore.tell(p, VillageText.source("text.little_village_life.server.54d303b040da")); JournalNetwork.openJournal(p); return;}
        BoubousCore.tell(p,"§e"+v.name+VillageText.source("text.little_village_life.server.9b0177e2e525")+v.rank+" · "+VillageText.orientation(v.orientation));
        // Shows coins and the stored item count against a fixed 16384 shown in the text, then the
        // village's dimension and coordinates.
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.86aee03dc83f")+v.coins+VillageText.source("text.little_village_life.server.db8d6d44bdb0")+v.stockCount()+" / 16384"+VillageText.source("text.little_village_life.server.9542314af2b4"));
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.21788d59d7d1")+v.dimension+" "+v.x+" "+v.y+" "+v.z);
        // Each button runs a boubous subcommand when clicked, giving the journal one entry per
        // main view.
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.cd5c2b42b792"), "/boubous depot");
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.2f327cdc9f47"), "/boubous fournitures");
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.da6751185631"), "/boubous licences");
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.2e4580c36360"), "/boubous objectifs");
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.a1ef2445cae9"), "/boubous recherches");
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.c043af1369c9"), "/boubous expeditions");
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.147c1d34f58d"), "/boubous aide");
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.acd3d5111030"), "/boubous habitants");
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.e450be838674"), "/boubous batiments");
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.b4def24d560e"), "/boubous fete");
        JournalNetwork.openJournal(p);
    }

    /**
     * Takes back a placed comptoir. Each step must pass before the next: mayor role, existing
     * village, a block hit within range 6, the block being the COMPTOIR block, the village having
     * a comptoir recorded at that position key, two further position checks, and the ColonyAdapter
     * site check.
     */
    private static void pickupCounter(ServerPlayer p) {
        CooperationCommands.requireMayor(p);
        RegistryState.Village village = BoubousCore.data(p).state.require(BoubousCore.owner(p));
        HitResult hit = p.m_19907_(6, 0, false);
        // The non-block hit and the wrong-block case share one message, since in both cases the
        // player is not looking at a comptoir.
        RegistryState.check(hit instanceof BlockHitResult, VillageText.source("text.little_village_life.server.ea96f6f9d2a3"));
        BlockPos position = ((BlockHitResult) hit).m_82425_();
        RegistryState.check(p.m_9236_().m_8055_(position).m_60713_(BoubousCore.COMPTOIR.get()), VillageText.source("text.little_village_life.server.ea96f6f9d2a3"));
        RegistryState.check("comptoir".equals(village.buildings.get(BoubousCore.posKey(p.m_9236_(), position))), VillageText.source("text.little_village_life.server.6edb16ffef9a"));
        RegistryState.check(p.m_9236_().m_7966_(p, position), VillageText.source("text.little_village_life.server.f60483e6873b"));
        ColonyAdapter.validateSite(p, position);
        // Only when this final check passes is the building record removed; the flush happens only
        // if an entry was actually there, and execute flushes again afterwards.
        RegistryState.check(p.f_8941_.m_9280_(position), VillageText.source("text.little_village_life.server.ce6a0ee11164"));
        if (village.buildings.remove(BoubousCore.posKey(p.m_9236_(), position)) != null) BoubousCore.data(p).flush(p.f_8924_);
        // The COMPTOIR item is given back only when the m_7500_ test on the player is true.
        if (p.m_7500_()) p.m_150109_().m_36054_(new ItemStack(BoubousCore.COMPTOIR.get()));
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.b4de4eea4da3"));
    }
    /**
     * Prints a fixed series of help lines in order, with no state read.
     */
    static void help(ServerPlayer p) {
        BoubousCore.tell(p,VillageText.source("text.little_village_life.server.0bcb3d098777")); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.406b3382a509")); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.18bcc9243a1d")); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.37b449ea08fa")); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.af116911617f"));
        BoubousCore.tell(p,VillageText.source("text.little_village_life.server.6eb580d748dd")); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.0eb10cfa5cef"));
        BoubousCore.tell(p,VillageText.source("text.little_village_life.server.442416c77ff5")); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.7c488783c8d9")); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.850d04559682"));
    }
    /**
     * Lists every licence with one of three marks: owned, unlocked by the village's league
     * research (v.league here), or locked. Cost comes from RegistryState.licenseCost for this
     * village, and a buy button appears only for licences that are unlocked and not yet owned.
     */
    static void licenses(ServerPlayer p) {
        RegistryState.Village v=BoubousCore.data(p).state.require(BoubousCore.owner(p));
        BoubousCore.tell(p,VillageText.source("text.little_village_life.server.4a3dfa492ac5")+v.name+" · "+v.coins+VillageText.source("text.little_village_life.server.f37f47239153"));
        for(RegistryState.License l:RegistryState.LICENSES){boolean has=v.licenses.contains(l.id()); boolean open=BoubousCore.data(p).state.research.getOrDefault(v.league,Set.of()).contains(l.research()); BoubousCore.tell(p,(has?"§a✓ ":open?"§e○ ":"§7🔒 ")+l.label()+" — "+RegistryState.licenseCost(v,l)+VillageText.source("text.little_village_life.server.8085ab3db7ad")+l.id()+")"); if(open&&!has)BoubousCore.button(p,VillageText.source("text.little_village_life.server.013bee32bfc3")+l.label(),"/boubous acheter "+l.id());}
    }
    /**
     * For each stock entry, the withdraw button offers min(64, count). The sell button offers
     * min(16, count - reserve) floored at 0: count 40 with reserve 30 offers 10, count 20 with
     * reserve 30 offers 0 and no button. It also needs a positive ShippingBinPrices price for the
     * village orientation.
     */
    static void stock(ServerPlayer p) {
        RegistryState.Village v=BoubousCore.data(p).state.require(BoubousCore.owner(p)); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.9ce56da1b70c")+v.name);
        if(v.stock.isEmpty())BoubousCore.tell(p,VillageText.source("text.little_village_life.server.448131faa74e"));
        for(RegistryState.Stock s:v.stock.values()){BoubousCore.tell(p,s.id+" · "+s.label+" ×"+s.count+VillageText.source("text.little_village_life.server.c3dd7748fd7f")+s.reserve+")"); BoubousCore.button(p,VillageText.source("text.little_village_life.server.c3dfc6b88f12")+Math.min(64,s.count),"/boubous depot retirer "+s.id+" "+Math.min(64,s.count)); int sell=Math.min(16,Math.max(0,s.count-s.reserve)); if(sell>0&&ShippingBinPrices.price(s,v.orientation)>0)BoubousCore.button(p,VillageText.source("text.little_village_life.server.3ff0ca9c941d")+sell+VillageText.source("text.little_village_life.server.8e03adc7c6b6"),"/boubous vendre "+s.id+" "+sell);}
    }
    /**
     * The held stack must hold at least amount. A one-item copy is serialized so the stored NBT
     * string does not include the stack size; holding 12 or 64 of the same item gives the same key
     * from stockIdFor. Capacity counts current stock, reserved capacity and the new amount
     * together against MAX_STOCK before InventoryBridge moves the items.
     */
    static void deposit(ServerPlayer p,int amount)throws Exception{ItemStack held=p.m_21205_(); RegistryState.check(!held.m_41619_()&&held.m_41613_()>=amount,VillageText.source("text.little_village_life.server.b3cefa341da5")); ItemStack sample=held.m_41777_(); sample.m_41764_(1); String nbt=sample.m_41739_(new CompoundTag()).toString(); String key=BoubousCore.data(p).state.stockIdFor(BoubousCore.owner(p),Objects.toString(ForgeRegistries.ITEMS.getKey(held.m_41720_())),nbt); var d=BoubousCore.data(p);var v=d.state.require(BoubousCore.owner(p)); RegistryState.check(v.stockCount()+d.state.reservedCapacity(BoubousCore.owner(p))+amount<=RegistryState.MAX_STOCK,VillageText.source("text.little_village_life.server.c702d8505b19")); InventoryBridge.deposit(p,new RegistryState.Stock(key,Objects.toString(ForgeRegistries.ITEMS.getKey(held.m_41720_())),nbt,held.m_41786_().getString(),amount)); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.8e35bc331e74")+amount+VillageText.source("text.little_village_life.server.578f0f0d63d6")+key+").");}
    /**
     * The stored NBT is parsed back into a sample stack, and room is counted over the 36 main
     * inventory slots: an empty slot adds the sample's per-slot limit, a matching slot adds its
     * remaining room. With a limit of 64, two empty slots and a matching slot at 50 give 64+64+14
     * = 142, so withdrawing 150 is refused before anything moves.
     */
    static void withdraw(ServerPlayer p,String key,int amount)throws Exception{var d=BoubousCore.data(p);RegistryState.Stock s=d.state.require(BoubousCore.owner(p)).stock.get(key);RegistryState.check(s!=null&&amount<=s.count,VillageText.source("text.little_village_life.server.45e98e9b6705"));ItemStack sample=ItemStack.m_41712_(TagParser.m_129359_(s.nbt));RegistryState.check(!sample.m_41619_(),VillageText.source("text.little_village_life.server.8fb11d917015"));int capacity=0;for(int i=0;i<36;i++){ItemStack current=p.m_150109_().m_8020_(i);if(current.m_41619_())capacity+=sample.m_41741_();else if(ItemStack.m_150942_(current,sample))capacity+=Math.max(0,current.m_41741_()-current.m_41613_());}RegistryState.check(capacity>=amount,VillageText.source("text.little_village_life.server.7dea88522494"));InventoryBridge.withdraw(p,s.copy(amount),sample);BoubousCore.tell(p,VillageText.source("text.little_village_life.server.75183f1b2df5")+amount+VillageText.source("text.little_village_life.server.273aaa440aa7"));}
    // sales are queued for the next day boundary, which falls 18000 ticks into a day
    static void sell(ServerPlayer p,String key,int amount){var d=BoubousCore.data(p);var v=d.state.require(BoubousCore.owner(p));RegistryState.check(v.buildings.containsValue("comptoir"),VillageText.source("text.little_village_life.server.cf2cc43bb96f"));RegistryState.Stock s=v.stock.get(key);RegistryState.check(s!=null,VillageText.source("text.little_village_life.server.e73e87a9614a"));long unit=ShippingBinPrices.price(s,v.orientation);RegistryState.check(unit>0,VillageText.source("text.little_village_life.server.65d6757dae1b"));long day=Math.floorDiv(p.f_8924_.m_129783_().m_46468_()-18000,24000)+1;d.state.enqueueSale(BoubousCore.owner(p),key,amount,unit,day);BoubousCore.tell(p,VillageText.source("text.little_village_life.server.0cb4e562527c")+amount+" × "+unit+VillageText.source("text.little_village_life.server.7970d7595826"));}
        /**
         * Shipments are sorted with active ones first, because false orders before true on the
         * delivered-or-cancelled key, then by newest departure. The 25th entry prints an overflow
         * notice and stops the loop, so at most 24 are shown. An offered route shows its
         * requirement when the plan is not allowed; the accept button goes only to the buyer and
         * only when allowed, and cancel is shown to both sides. A physical route in transit gets a
         * recall button once the clock is 1200 or more past its last progress, so 1199 shows none.
         */
        static void shipments(ServerPlayer p){BoubousCore.tell(p,VillageText.source("text.little_village_life.server.44df742a6cb8"));int n=0;var state=BoubousCore.data(p).state;for(var t:state.shipments.values().stream().filter(t->t.seller.equals(BoubousCore.owner(p))||t.buyer.equals(BoubousCore.owner(p))).sorted(Comparator.comparing((RegistryState.Shipment t)->t.status==RegistryState.Status.DELIVERED||t.status==RegistryState.Status.CANCELLED).thenComparing(Comparator.comparingLong((RegistryState.Shipment t)->t.depart).reversed())).toList()){ if(++n>24){BoubousCore.tell(p,VillageText.source("text.little_village_life.server.8a0f3270f6e0"));break;} var source=state.require(t.seller); var target=state.require(t.buyer); var plan=RoutePresentation.plan(source,target); BoubousCore.tell(p,t.id+" · "+source.name+" → "+target.name+" · "+t.cargo.label+" ×"+t.cargo.count+" · "+t.price+VillageText.source("text.little_village_life.server.f37f47239153")); BoubousCore.tell(p,RoutePresentation.mode(t,plan)+" · "+RoutePresentation.status(t,state.clock)); if(t.status==RegistryState.Status.OFFERED){if(!plan.allowed())BoubousCore.tell(p,VillageText.source("text.little_village_life.server.658562371ec6")+plan.requirement()); if(t.buyer.equals(BoubousCore.owner(p))&&plan.allowed())BoubousCore.button(p,VillageText.source("text.little_village_life.server.42a52f201a5c"),"/boubous route accepter "+t.id);BoubousCore.button(p,VillageText.source("text.little_village_life.server.97f19d0ea47d"),"/boubous route annuler "+t.id);} else if(t.status==RegistryState.Status.IN_TRANSIT&&t.physicalRoute&&state.clock-t.lastProgress>=1200)BoubousCore.button(p,VillageText.source("text.little_village_life.server.72e4f6e9daa7"),"/boubous route rappeler "+t.id);}if(n==0)BoubousCore.tell(p,VillageText.source("text.little_village_life.server.bebb45d6dac6"));}
}

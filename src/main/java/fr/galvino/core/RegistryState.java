/*
 * Holds the whole mutable state of player villages and their economy: villages keyed by owner,
 * research opened per league, shipments between villages, pending inventory transfers and a
 * bounded audit log. Mutating methods test their preconditions with check, which throws
 * IllegalArgumentException carrying a VillageText message, and most finish all checks before
 * changing anything. Goods move as Stock entries whose id must map to one item and nbt pair:
 * offer, accept and tick carry cargo from seller to buyer, with the buyer's coins held in escrow
 * until delivery. prepareTransfer and finishTransfer bracket moves to or from a player inventory.
 * Capacity checks add reservedCapacity so goods already promised to a village cannot push it past
 * MAX_STOCK.
 */
package fr.galvino.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public final class RegistryState {
    public int schema = 2;
    /**
     * Game time in ticks, advanced only by tick, which rejects going backwards; log stamps each
     * audit line with it.
     */
    public long clock;
    public VillageCooperation cooperation = new VillageCooperation();
    /**
     * Keyed by owner, so each owner has at most one village; found rejects a second one.
     */
    public Map<String, Village> villages = new LinkedHashMap<>();
    /**
     * League to opened research keys; buy looks up the buyer's league here to allow a license.
     */
    public Map<String, Set<String>> research = new LinkedHashMap<>();
    public Map<String, Set<String>> bossVictories = new LinkedHashMap<>();
    /**
     * Shared across all leagues, so a given entity UUID can unlock research only once, whichever
     * league reports it.
     */
    public Set<String> defeatedEntities = new HashSet<>();
    public Map<String, Shipment> shipments = new LinkedHashMap<>();
    public Map<String, String> machineOwners = new LinkedHashMap<>();
    public Map<String, InventoryTransfer> inventoryTransfers = new LinkedHashMap<>();
    public Map<String, NativeBinTransfer> nativeBinTransfers = new LinkedHashMap<>();
    public Map<String, Construction> constructions = new LinkedHashMap<>();
    /**
     * Capped at the newest 256 lines by log.
     */
    public List<String> audit = new ArrayList<>();
    public static final Set<String> ORIENTATIONS = Set.of("terres_fertiles","forge_carrieres","sentiers_decouvertes","jardins_arcaniques","ruchers_vergers","artisans_negoce");
    public static final long MAX_COINS = 1_000_000_000L;
    /**
     * Limit on the summed count of all stock entries in one village, reserved units included, not
     * on a single entry.
     */
    public static final int MAX_STOCK = 16_384;

    public static final class Village{
        public String owner,name,orientation,dimension,league;
        /**
         * Day fields start at -1 so day 0 already counts as later; lastReorientationDay starts at
         * -7 so reorient passes its seven-day gap on day 0.
         */
        public int x,y,z,rank=1; public long coins=250,lastClosingDay=-1,shipmentsDelivered,salesSettled,lastHarvestFestivalDay=-1; public int harvestFestivals; public long lastReorientationDay=-7; public int colonyId=-1; public String colonyName="", colonyDimension=""; public boolean colonyLinked, colonyVerified, colonyTownHall, colonyWarehouse; public int colonyCitizens, colonyBuildings;
        public Set<String> licenses=new LinkedHashSet<>(); public Set<String> completedObjectives=new LinkedHashSet<>(), claimedObjectives=new LinkedHashSet<>(); public Map<String,Stock> stock=new LinkedHashMap<>(); public Map<String,String> buildings=new LinkedHashMap<>(); public List<Sale> sales=new ArrayList<>(); public Map<String,Resident> residents=new LinkedHashMap<>();
        /**
         * shopDay is the day purchases counts belong to; shopPurchase clears the map when a later
         * day arrives.
         */
        public boolean needsNaming; public long shopDay=-1; public Map<String,Integer> purchases=new LinkedHashMap<>();
        /**
         * Sums count over every entry, so reserved units still use capacity.
         */
        public int stockCount(){return stock.values().stream().mapToInt(s->s.count).sum();}
    }
    /**
     * Plain data record for one resident; day fields use -1 for never.
     */
    public static final class Resident{public String role,name,entityId,dimension; public int friendship,x,y,z; public long lastGiftDay=-1; public boolean housed; public int affinityVersion, nativeVersion; public boolean nativePending, introduced; public double spawnX,spawnY,spawnZ; public float spawnYaw; public String migrationEquipment=""; public long lastChatDay=-1;}
    /**
     * Grants the starter kit once per village, marked by the "system:starter_v2" claimed
     * objective. Each kit entry needs a positive count and an id unique within the kit, and the
     * total must fit beside current stock and reserved capacity. All checks run before the first
     * addStock, so a rejected kit adds nothing.
     */
    public void grantStarter(String owner, List<Stock> kit){Village v=require(owner);check(!v.claimedObjectives.contains("system:starter_v2"),VillageText.source("text.little_village_life.server.417aae2ac13b"));long amount=0;Set<String> ids=new HashSet<>();for(Stock cargo:kit){check(cargo.count>0&&ids.add(cargo.id),VillageText.source("text.little_village_life.server.337246c5306d"));check(receiveCompatible(owner,cargo),VillageText.source("text.little_village_life.server.7dc00278fac6"));amount+=cargo.count;}check(v.stockCount()+reservedCapacity(owner)+amount<=MAX_STOCK,VillageText.source("text.little_village_life.server.83cec959d158"));for(Stock cargo:kit)addStock(owner,cargo);v.claimedObjectives.add("system:starter_v2");log(VillageText.source("text.little_village_life.server.2e4b19f0f318")+v.name);}
    /**
     * playerId falls back to owner when actor is null or blank, so transfers made without a
     * separate actor are matched by owner.
     */
    public static final class InventoryTransfer{public String id,owner,actor;public Stock cargo;public boolean deposit,finished,applied;public String playerId(){return actor!=null&&!actor.isBlank()?actor:owner;}}
    public static final class NativeBinTransfer{public String id,owner,item,itemNbt,label;public int slot,beforeCount,afterCount; public long value,eligibleClosing;}
    public static final class Construction{public String id,owner,plan,dimension;public String status="PREPARED";public int x,y,z;public long price;}
    /**
     * copy keeps id, item, nbt and label but takes a new count and leaves reserve at 0, so copies
     * never carry a reservation.
     */
    public static final class Stock{public String id,item,nbt,label;public int count,reserve;public Stock(){}public Stock(String i,String it,String n,String l,int c){id=i;item=it;nbt=n;label=l;count=c;}public Stock copy(int c){return new Stock(id,item,nbt,label,c);}}
    /**
     * One lot of a queued sale; value is what closeMarket still has to pay and can shrink through
     * installments.
     */
    public static final class Sale{public String id;public Stock cargo;public long value,eligibleClosing;}
    /**
     * accept moves OFFERED to IN_TRANSIT, tick moves IN_TRANSIT or WAITING to DELIVERED or
     * WAITING, and cancel moves only OFFERED to CANCELLED.
     */
    public enum Status{OFFERED,IN_TRANSIT,WAITING,DELIVERED,CANCELLED}
    /**
     * escrow holds the coins taken from the buyer in accept until tick pays them to the seller.
     */
    public static final class Shipment{public String id,seller,buyer;public Stock cargo;public long price;public long depart,due,escrow;public String visualEntityId="",courierEntityId="",visualDimension="";public boolean arrivalShown,physicalRoute,physicalArrived,routeBlocked,relayFallback,arrivalNotified,waitingNotified;public long lastProgress;public double lastX,lastZ;public Status status=Status.OFFERED;}
    public record License(String id,String label,long price,String research){}
    /**
     * research names the key that must be open in the buyer's league before buy allows the
     * license.
     */
    public static final List<License> LICENSES=List.of(new License("agriculture",VillageText.source("text.little_village_life.server.be611a2d76af"),600,"agriculture"),new License("archives",VillageText.source("text.little_village_life.server.4c82ed7e3a65"),1200,"archives"),new License("forges",VillageText.source("text.little_village_life.server.2bb5c24d01a0"),1600,"forges"),new License("concessions",VillageText.source("text.little_village_life.server.0e4876efc96b"),2500,"concessions"),new License("matiere",VillageText.source("text.little_village_life.server.0718807f9806"),3500,"matiere"),new License("energie",VillageText.source("text.little_village_life.server.9f5080ceadff"),5000,"energie"),new License("gaia",VillageText.source("text.little_village_life.server.ba294eb8fa7b"),3500,"gaia"),new License("routes",VillageText.source("text.little_village_life.server.43c72b7e077a"),4000,"routes"),new License("wyvern",VillageText.source("text.little_village_life.server.a49a93b8c638"),6500,"wyvern"),new License("draconique",VillageText.source("text.little_village_life.server.0fa3d0b0c7b6"),9000,"draconique"),new License("gaia_ii",VillageText.source("text.little_village_life.server.964c946be345"),7000,"gaia_ii"),new License("manufactures",VillageText.source("text.little_village_life.server.49ec779be685"),10000,"manufactures"),new License("chaos",VillageText.source("text.little_village_life.server.d456794344a8"),15000,"chaos"));

    /**
     * Returns the owner's village or throws when the owner has none.
     */
    public Village require(String o){var v=villages.get(o);check(v!=null,VillageText.source("text.little_village_life.server.28cda465bfb0"));return v;}
    /**
     * The null and blank test must stay before the chars scan, because check throws first and
     * name.chars() would fail on null. Names may be 1 to 48 characters with no ISO control
     * characters and no '§'.
     */
    public Village found(String owner,String name,String orientation,String dim,int x,int y,int z,String league){check(!villages.containsKey(owner),VillageText.source("text.little_village_life.server.0a6fa3da290d"));check(ORIENTATIONS.contains(orientation),VillageText.source("text.little_village_life.server.1a4846a23577"));check(name!=null&&!name.isBlank()&&name.length()<=48,VillageText.source("text.little_village_life.server.4269cd6e72ea"));check(name.chars().noneMatch(c->Character.isISOControl(c)||c=='§'),VillageText.source("text.little_village_life.server.400a1c5d276c"));var v=new Village();v.owner=owner;v.name=name;v.orientation=orientation;v.dimension=dim;v.x=x;v.y=y;v.z=z;v.league=league;villages.put(owner,v);log(VillageText.source("text.little_village_life.server.ee7b82ab465f")+name);return v;}
    /**
     * The default name is cut to 48 characters so found's length check passes, and the orientation
     * is fixed to terres_fertiles. needsNaming lets nameFirstVillage run once afterwards.
     */
    public Village foundAtCounter(String owner,String playerName,String dim,int x,int y,int z,String league){String name="Village of "+playerName;if(name.length()>48)name=name.substring(0,48);var village=found(owner,name,"terres_fertiles",dim,x,y,z,league);village.needsNaming=true;return village;}
    /**
     * Repeats found's name and orientation rules, then clears needsNaming so a later call is
     * rejected.
     */
    public void nameFirstVillage(String owner,String name,String orientation){var village=require(owner);check(village.needsNaming,VillageText.source("text.little_village_life.server.d4afb1159d86"));check(ORIENTATIONS.contains(orientation),VillageText.source("text.little_village_life.server.1a4846a23577"));check(name!=null&&!name.isBlank()&&name.length()<=48,VillageText.source("text.little_village_life.server.4269cd6e72ea"));check(name.chars().noneMatch(c->Character.isISOControl(c)||c=='§'),VillageText.source("text.little_village_life.server.400a1c5d276c"));village.name=name;village.orientation=orientation;village.needsNaming=false;log(VillageText.source("text.little_village_life.server.955d83f0140b")+name+" / "+orientation);}
    /**
     * Needs a known license id not yet owned, its research open in the village league, a building
     * valued "comptoir" and enough coins for licenseCost. Rank becomes 1 + licenses/3, so with 5
     * licenses it is 2; Math.max keeps a higher rank.
     */
    public void buy(String o,String id){var v=require(o);var l=LICENSES.stream().filter(a->a.id.equals(id)).findFirst().orElseThrow(()->new IllegalArgumentException(VillageText.source("text.little_village_life.server.94db90250387")));check(!v.licenses.contains(id),VillageText.source("text.little_village_life.server.51225831a447"));check(research.getOrDefault(v.league,Set.of()).contains(l.research),VillageText.source("text.little_village_life.server.27725019654b"));check(v.buildings.containsValue("comptoir"),VillageText.source("text.little_village_life.server.804497da1643"));long price=licenseCost(v,l);check(v.coins>=price,VillageText.source("text.little_village_life.server.847fbcfe1445"));v.coins-=price;v.licenses.add(id);v.rank=Math.max(v.rank,1+v.licenses.size()/3);log(VillageText.source("text.little_village_life.server.8396602d81ef")+id+" : "+v.name);}
    /**
     * Discounted prices are 85 percent rounded up by adding 99 before dividing by 100: 3500 gives
     * (297500 + 99) / 100 = 2975.
     */
    public static long licenseCost(Village v,License l){boolean discount=(v.orientation.equals("forge_carrieres")&&l.id.equals("concessions"))||(v.orientation.equals("jardins_arcaniques")&&(l.id.equals("matiere")||l.id.equals("gaia")));return discount?(l.price*85+99)/100:l.price;}
    /**
     * Same rounded-up 85 percent rule: base 1001 gives (85085 + 99) / 100 = 851.
     */
    public static long buildingCost(Village v,long base){return v.orientation.equals("artisans_negoce")?(base*85+99)/100:base;}
    public static long marketBudget(Village v){return v.orientation.equals("terres_fertiles")?1200:1000;}
    /**
     * Needs a different valid orientation, at least 7 days since the last change and 2000 coins,
     * which are spent.
     */
    public void reorient(String o,String next,long day){var v=require(o);check(ORIENTATIONS.contains(next)&&!v.orientation.equals(next),VillageText.source("text.little_village_life.server.22b98e67dc16"));check(day-v.lastReorientationDay>=7,VillageText.source("text.little_village_life.server.f24be817354c"));check(v.coins>=2000,VillageText.source("text.little_village_life.server.8c27475cc3cb"));v.coins-=2000;v.orientation=next;v.lastReorientationDay=day;log(VillageText.source("text.little_village_life.server.47cecb35f2b2")+v.name+" : "+next);}
    /**
     * Returns false without touching research when this entity was already counted; otherwise the
     * entity is marked defeated even if the key was already open.
     */
    public boolean unlock(String league,String entityUuid,String key){if(!defeatedEntities.add(entityUuid)) return false;boolean changed=research.computeIfAbsent(league,k->new LinkedHashSet<>()).add(key);if(changed)log(VillageText.source("text.little_village_life.server.4c5d27d0faba")+key+VillageText.source("text.little_village_life.server.9f323079f881")+league);return changed;}
    /**
     * The entity's ordinary key opens directly, except manufactures and draconique, which open
     * only once the league has both bosses of a pair. For example, after "cataclysm:ignis" was
     * recorded earlier, recording "cataclysm:netherite_monstrosity" adds manufactures. Returns
     * only keys newly opened by this call.
     */
    public Set<String> recordBoss(String league,String entityUuid,String entity,String ordinaryResearch){if(!defeatedEntities.add(entityUuid))return Set.of();var victories=bossVictories.computeIfAbsent(league,k->new LinkedHashSet<>());var opened=research.computeIfAbsent(league,k->new LinkedHashSet<>());var newKeys=new LinkedHashSet<String>();victories.add(entity);if(!ordinaryResearch.equals("manufactures")&&!ordinaryResearch.equals("draconique")&&opened.add(ordinaryResearch))newKeys.add(ordinaryResearch);if(victories.contains("cataclysm:ignis")&&victories.contains("cataclysm:netherite_monstrosity")&&opened.add("manufactures"))newKeys.add("manufactures");if(victories.contains("minecraft:ender_dragon")&&victories.contains("cataclysm:ender_guardian")&&opened.add("draconique"))newKeys.add("draconique");for(String key:newKeys)log(VillageText.source("text.little_village_life.server.4c5d27d0faba")+key+VillageText.source("text.little_village_life.server.9f323079f881")+league);return newKeys;}
    /**
     * New ids are stored as a copy, so the caller's Stock is not kept. Existing entries merge only
     * when item and nbt match, and Math.addExact throws on int overflow.
     */
    public void addStock(String owner,Stock cargo){var v=require(owner);check(cargo.count>0,VillageText.source("text.little_village_life.server.4fc6e78bb439"));check(receiveCompatible(owner,cargo),VillageText.source("text.little_village_life.server.1e096775ccbc"));check(v.stockCount()+cargo.count<=MAX_STOCK,VillageText.source("text.little_village_life.server.4bf3564fd85e"));var old=v.stock.get(cargo.id);if(old==null)v.stock.put(cargo.id,cargo.copy(cargo.count));else{check(sameContent(old,cargo),VillageText.source("text.little_village_life.server.dd2c13595db2"));old.count=Math.addExact(old.count,cargo.count);}}
    /**
     * Label and count are ignored; content means item and nbt only.
     */
    private static boolean sameContent(Stock a,Stock b){return Objects.equals(a.item,b.item)&&Objects.equals(a.nbt,b.nbt);}
    /**
     * An id may stand for only one item and nbt pair across current stock, incoming shipments in
     * transit or waiting, and the owner's unfinished transfers; any conflict returns false.
     */
    public boolean receiveCompatible(String owner,Stock cargo){var old=require(owner).stock.get(cargo.id);if(old!=null&&!sameContent(old,cargo))return false;for(var t:shipments.values()) if(t.buyer.equals(owner)&&(t.status==Status.IN_TRANSIT||t.status==Status.WAITING)&&t.cargo.id.equals(cargo.id)&&!sameContent(t.cargo,cargo))return false;for(var t:inventoryTransfers.values()) if(t.owner.equals(owner)&&!t.finished&&t.cargo.id.equals(cargo.id)&&!sameContent(t.cargo,cargo))return false;return true;}
    /**
     * Reuses the id of an existing entry with the same item and nbt; otherwise it builds a
     * name-based UUID from the UTF-8 bytes of nbt, so the same nbt always yields the same id.
     */
    public String stockIdFor(String owner,String item,String nbt){for(var old:require(owner).stock.values())if(Objects.equals(old.item,item)&&Objects.equals(old.nbt,nbt))return old.id;return UUID.nameUUIDFromBytes(nbt.getBytes(StandardCharsets.UTF_8)).toString();}
    /**
     * The per-day counter resets when a later day starts, and each offer can be bought at most 4
     * times per day. Coins are deducted only after addStock succeeds, so a failed add costs
     * nothing.
     */
    public void shopPurchase(String owner,String offer,Stock cargo,long price,long day){var v=require(owner);check(price>0&&v.coins>=price,VillageText.source("text.little_village_life.server.d48d36d4afc4"));check(day>=v.shopDay,VillageText.source("text.little_village_life.server.c2ea8f3d65ae"));if(day>v.shopDay){v.shopDay=day;v.purchases.clear();}check(v.purchases.getOrDefault(offer,0)<4,VillageText.source("text.little_village_life.server.a31d488647b0"));check(v.stockCount()+reservedCapacity(owner)+cargo.count<=MAX_STOCK,VillageText.source("text.little_village_life.server.dafd84b3350a"));addStock(owner,cargo);v.coins-=price;v.purchases.merge(offer,1,Integer::sum);log(VillageText.source("text.little_village_life.server.548fff9bd123")+offer+VillageText.source("text.little_village_life.server.1c648b7650ff")+v.name+" : "+price+VillageText.source("text.little_village_life.server.f37f47239153"));}
    /**
     * With respectReserve the reserved units cannot be taken; an entry reaching 0 is removed, and
     * the returned copy has reserve 0.
     */
    public Stock takeStock(String owner,String id,int amount,boolean respectReserve){var v=require(owner);var s=v.stock.get(id);check(s!=null&&amount>0&&amount<=s.count-(respectReserve?s.reserve:0),VillageText.source("text.little_village_life.server.fcfec43b874f"));var c=s.copy(amount);s.count-=amount;if(s.count==0)v.stock.remove(id);return c;}
    /**
     * Sets rather than adds the reservation, bounded by 0 and the current count.
     */
    public void reserve(String owner,String id,int amount){var s=require(owner).stock.get(id);check(s!=null&&amount>=0&&amount<=s.count,VillageText.source("text.little_village_life.server.e8b9e33d0833"));s.reserve=amount;}
    /**
     * Only records the offer: stock stays with the seller until accept, which checks availability
     * again. Each seller may have at most 16 OFFERED shipments, and price may be 0.
     */
    public String offer(String seller,String buyer,String stock,int amount,long price){check(!seller.equals(buyer),VillageText.source("text.little_village_life.server.636b0ac01ffd"));var a=require(seller);var b=require(buyer);check(a.buildings.containsValue("comptoir")&&b.buildings.containsValue("comptoir"),VillageText.source("text.little_village_life.server.a3e82141c333"));check(price>=0&&price<=MAX_COINS,VillageText.source("text.little_village_life.server.ab4f324a26f0"));var s=a.stock.get(stock);check(s!=null&&amount>0&&amount<=s.count-s.reserve,VillageText.source("text.little_village_life.server.1b25afc00d7f"));check(shipments.values().stream().filter(t->t.seller.equals(seller)&&t.status==Status.OFFERED).count()<16,VillageText.source("text.little_village_life.server.67811d759d89"));var t=new Shipment(); t.id=UUID.randomUUID().toString();t.seller=seller;t.buyer=buyer;t.cargo=s.copy(amount);t.price=price;shipments.put(t.id,t);return t.id;}
    /**
     * Every check runs before anything moves: buyer coins, seller coin ceiling, buyer capacity
     * including reservations, id compatibility, seller's unreserved stock and matching content,
     * and travel time from 20 to 24000 ticks. Then the cargo is taken from the seller, the price
     * goes into escrow and due is clock plus travelTicks.
     */
    public void accept(String buyer,String id,long travelTicks){var t=shipment(id); check(t.buyer.equals(buyer),VillageText.source("text.little_village_life.server.4f8046692189")); check(t.status==Status.OFFERED,VillageText.source("text.little_village_life.server.a676239e3b3c")); var a=require(t.seller); var b=require(buyer); check(b.coins>=t.price,VillageText.source("text.little_village_life.server.d48d36d4afc4")); check(a.coins<=MAX_COINS-t.price,VillageText.source("text.little_village_life.server.f1361da23035")); check(b.stockCount()+reservedCapacity(buyer)+t.cargo.count<=MAX_STOCK,VillageText.source("text.little_village_life.server.995972106693")); check(receiveCompatible(buyer,t.cargo),VillageText.source("text.little_village_life.server.e07a9cec314b")); var s=a.stock.get(t.cargo.id); check(s!=null&&s.count-s.reserve>=t.cargo.count,VillageText.source("text.little_village_life.server.321d5df3316f")); check(Objects.equals(s.nbt,t.cargo.nbt)&&Objects.equals(s.item,t.cargo.item),VillageText.source("text.little_village_life.server.330e6d2bbc27")); check(travelTicks>=20&&travelTicks<=24000,VillageText.source("text.little_village_life.server.be346e2f419e")); t.cargo=takeStock(t.seller,t.cargo.id,t.cargo.count,true); b.coins-=t.price; t.escrow=t.price; t.depart=clock; t.due=Math.addExact(clock,travelTicks); t.status=Status.IN_TRANSIT; log(VillageText.source("text.little_village_life.server.c2fe0a5f949b")+id+" : "+a.name+VillageText.source("text.little_village_life.server.2ae5d87e8a93")+b.name);}

    /**
     * Adds incoming IN_TRANSIT and WAITING shipment cargo to unfinished transfer cargo. Unfinished
     * withdrawals count too, because finishTransfer may put their cargo back into stock.
     */
    public int reservedCapacity(String owner){return shipments.values().stream().filter(t->t.buyer.equals(owner)&&(t.status==Status.IN_TRANSIT||t.status==Status.WAITING)).mapToInt(t->t.cargo.count).sum()+inventoryTransfers.values().stream().filter(t->t.owner.equals(owner)&&!t.finished).mapToInt(t->t.cargo.count).sum();}
    public String prepareTransfer(String owner,Stock incoming,boolean deposit){return prepareTransfer(owner,owner,incoming,deposit);}
    /**
     * Only one unfinished transfer is allowed per owner and per player. A deposit is only checked
     * here, its capacity held through reservedCapacity; a withdrawal takes stock at once, ignoring
     * reserve.
     */
    public String prepareTransfer(String owner,String actor,Stock incoming,boolean deposit){var v=require(owner); check(actor!=null&&!actor.isBlank(),"Missing inventory actor"); check(incoming.count>0,VillageText.source("text.little_village_life.server.08b19d38caa7")); check(inventoryTransfers.values().stream().noneMatch(t->!t.finished&&(t.owner.equals(owner)||actor.equals(t.playerId()))),VillageText.source("text.little_village_life.server.ea37fe164e78")); var cargo=incoming; if(deposit){check(v.stockCount()+reservedCapacity(owner)+cargo.count<=MAX_STOCK,VillageText.source("text.little_village_life.server.2e90152a9bf5")); check(receiveCompatible(owner,cargo),VillageText.source("text.little_village_life.server.2122764b24ae"));} else cargo=takeStock(owner,incoming.id,incoming.count,false); var t=new InventoryTransfer(); t.id=UUID.randomUUID().toString(); t.owner=owner; t.actor=actor; t.cargo=cargo.copy(cargo.count); t.deposit=deposit; inventoryTransfers.put(t.id,t); return t.id;}
    /**
     * True while any unfinished transfer belongs to this player, owner fallback included.
     */
    public boolean hasPendingTransfer(String actor){return inventoryTransfers.values().stream().anyMatch(t->!t.finished&&Objects.equals(actor,t.playerId()));}
    /**
     * receipt reports whether the inventory side of each transfer happened. finishTransfer only
     * changes transfer objects and village stock, not this map, so finishing inside the loop is
     * fine.
     */
    public boolean recoverTransfers(String actor,Predicate<String> receipt){boolean changed=false;for(var t:inventoryTransfers.values())if(!t.finished&&Objects.equals(actor,t.playerId())){finishTransfer(t.id,receipt.test(t.id));changed=true;}return changed;}
    /**
     * A deposit adds stock only when the inventory side happened; a withdrawal, whose stock left
     * at preparation, adds it back only when it did not. A finished transfer returns at once, so
     * repeated calls change nothing.
     */
    public void finishTransfer(String id,boolean inventoryApplied){var t=inventoryTransfers.get(id);check(t!=null,VillageText.source("text.little_village_life.server.07dbce3ab681"));if(t.finished)return;if((t.deposit&&inventoryApplied)||(!t.deposit&&!inventoryApplied))addStock(t.owner,t.cargo);t.applied=inventoryApplied;t.finished=true;log(VillageText.source("text.little_village_life.server.c1247c7926ee")+id+" : "+(inventoryApplied?"applique":VillageText.source("text.little_village_life.server.c1788c37d9c3")));}
    public Shipment shipment(String id){var t=shipments.get(id);check(t!=null,VillageText.source("text.little_village_life.server.08bfad6677ed"));return t;}
    /**
     * Only OFFERED shipments can be cancelled, by either party; nothing has moved yet, so there is
     * nothing to refund.
     */
    public void cancel(String actor,String id){var t=shipment(id);check(t.seller.equals(actor)||t.buyer.equals(actor),VillageText.source("text.little_village_life.server.a5aade2321f6"));check(t.status==Status.OFFERED,VillageText.source("text.little_village_life.server.22b9297d2d83"));t.status=Status.CANCELLED;}

    /**
     * A due shipment is delivered when any physical route has arrived, the buyer still has a
     * comptoir, stock fits, the seller's coins stay within MAX_COINS and ids are compatible. The
     * cargo's own units are not added through reservedCapacity here, since they are the
     * reservation. Otherwise it becomes WAITING and is retried on later ticks.
     */
    public boolean tick(long now){check(now>=clock,VillageText.source("text.little_village_life.server.5403a080065d"));clock=now;boolean changed=false;for(var t:shipments.values())if((t.status==Status.IN_TRANSIT||t.status==Status.WAITING)&&t.due<=clock&&(!t.physicalRoute||t.physicalArrived)){var a=require(t.seller);var b=require(t.buyer);if(b.buildings.containsValue("comptoir")&&b.stockCount()+t.cargo.count<=MAX_STOCK&&a.coins<=MAX_COINS-t.escrow&&receiveCompatible(t.buyer,t.cargo)){addStock(t.buyer,t.cargo);a.coins+=t.escrow;t.escrow=0;t.status=Status.DELIVERED;a.shipmentsDelivered++;b.shipmentsDelivered++;changed=true;log(VillageText.source("text.little_village_life.server.46cda1d8e4ce")+t.id+VillageText.source("text.little_village_life.server.e78a404e234f"));}else{t.status=Status.WAITING;}}return changed;}
    /**
     * Lots hold max(1, 1000 / unitPrice) units: unitPrice 30 gives 33 per lot, so 100 units make 4
     * lots of 33, 33, 33 and 1 worth 990, 990, 990 and 30. A village may hold at most 64 queued
     * lots, and coins plus all queued value must stay within MAX_COINS.
     */
    public void enqueueSale(String owner,String stock,int amount,long unitPrice,long eligibleClosing){var v=require(owner); check(unitPrice>0&&unitPrice<=ShippingBinPrices.MAX_UNIT_PRICE&&amount>0&&amount<=MAX_STOCK,VillageText.source("text.little_village_life.server.e5e0ca2f420c")); int perLot=(int)Math.max(1,1000/unitPrice); int pieces=(amount+perLot-1)/perLot; check(v.sales.size()+pieces<=64,VillageText.source("text.little_village_life.server.8c22f46bdf3c")); long value=Math.multiplyExact(unitPrice,(long)amount); check(v.coins+v.sales.stream().mapToLong(s->s.value).sum()+value<=MAX_COINS,VillageText.source("text.little_village_life.server.1e0f3ba4d3c7")); var cargo=takeStock(owner,stock,amount,true); int left=amount; while(left>0){int count=Math.min(left,perLot); var sale=new Sale(); sale.id=UUID.randomUUID().toString(); sale.cargo=cargo.copy(count); sale.value=unitPrice*count; sale.eligibleClosing=eligibleClosing; v.sales.add(sale); left-=count;}}

    /**
     * A closing day at or before lastClosingDay pays 0. Lots eligible by closingDay are paid
     * whole, in queue order, while they fit the remaining budget. Only when nothing has been paid
     * yet, a lot larger than the whole budget gets an installment: with budget 1000, a 2500 lot
     * drops to 1500 and 1000 is paid, which uses up the day.
     */
    public long closeMarket(String owner,long closingDay,long dailyBudget){var v=require(owner); if(closingDay<=v.lastClosingDay)return 0; check(dailyBudget>=0,VillageText.source("text.little_village_life.server.343ea04dc1db")); long paid=0; var it=v.sales.iterator(); while(it.hasNext()){var s=it.next(); if(s.eligibleClosing>closingDay)continue; if(s.value<=dailyBudget-paid&&v.coins<=MAX_COINS-s.value){paid+=s.value;v.coins+=s.value;v.salesSettled++;it.remove();}else if(paid==0&&dailyBudget>0&&s.value>dailyBudget){long installment=Math.min(dailyBudget,Math.max(0,MAX_COINS-v.coins)); if(installment>0){s.value-=installment;v.coins+=installment;paid+=installment;}}} v.lastClosingDay=closingDay; if(paid>0)log(VillageText.source("text.little_village_life.server.94659d83531c")+v.name+" : +"+paid+VillageText.source("text.little_village_life.server.6b48c1d7ec5d")+closingDay); return paid;}
    /**
     * Drops the oldest lines so at most 256 remain, each prefixed with the current clock.
     */
    public void log(String line){audit.add(clock+" | "+VillageText.english(line)); while(audit.size()>256)audit.remove(0);}
    /**
     * Throws IllegalArgumentException with msg when cond is false.
     */
    public static void check(boolean cond,String msg){if(!cond)throw new IllegalArgumentException(msg);}
}

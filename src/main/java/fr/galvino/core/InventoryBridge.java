/*
 * Moves items between a player's inventory and the village registry in two phases. prepareTransfer
 * records a pending transfer in registry state and flushes it. transfer then changes the
 * inventory, writes a receipt for the transfer id into the player's persistent data and saves the
 * player file, and only after that marks the transfer finished and clears the receipt. If the
 * change or the save fails, the saved file is read back, and the inventory is rolled back only
 * when the receipt is not on disk. The deposit and withdraw entry points call recover before
 * preparing, so leftover pending transfers are settled against the receipts first.
 */
package fr.galvino.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.registries.ForgeRegistries;

/** Player storage changes are always committed atomically before registry authority changes. */
public final class InventoryBridge {
  /**
   * Key of a compound mapping transfer ids to true; an id's presence marks that the inventory side
   * of that transfer was applied.
   */
  private static final String RECEIPTS = "little_village_life_inventory_receipts";

  /**
   * Adds a DataVersion entry to the player's tag and hands it to VillageData.atomicNbt for the
   * player's .dat file; a write failure propagates as IOException.
   */
  private static void savePlayer(ServerPlayer p) throws IOException {
    var nbt = p.m_20240_(new CompoundTag());
    nbt.m_128405_("DataVersion", SharedConstants.m_183709_().m_183476_().m_193006_());
    VillageData.atomicNbt(nbt, p.f_8924_.m_129843_(LevelResource.f_78176_).resolve(p.m_20148_() + ".dat"));
  }

  /**
   * Marks id in the receipts compound and stores it back under RECEIPTS; the marker only reaches
   * disk with the next savePlayer.
   */
  private static void receipt(ServerPlayer p, String id) {
    var receipts = p.getPersistentData().m_128469_(RECEIPTS);
    receipts.m_128379_(id, true);
    p.getPersistentData().m_128365_(RECEIPTS, receipts);
  }

  public static boolean hasPendingTransfer(ServerPlayer p) { return BoubousCore.data(p).state.hasPendingTransfer(BoubousCore.playerId(p)); }

  /**
   * recoverTransfers gets a lookup of the receipts present; only when it reports a change is
   * registry data flushed and the player told.
   */
  public static void recover(ServerPlayer p) {
    var d = BoubousCore.data(p);
    var receipts = p.getPersistentData().m_128469_(RECEIPTS);
    if (d.state.recoverTransfers(BoubousCore.playerId(p), receipts::m_128471_)) {
      d.flush(p.f_8924_);
      BoubousCore.tell(p, VillageText.source("text.little_village_life.server.ffce68961701"));
    }
  }

  /**
   * The pending transfer is flushed before the inventory changes, so a crash in between leaves a
   * transfer that recover can settle; the change removes s.count from the stack returned by
   * p.m_21205_().
   */
  public static void deposit(ServerPlayer p, RegistryState.Stock s) throws Exception {
    recover(p);
    VillageData d = BoubousCore.data(p);
    String id = d.state.prepareTransfer(BoubousCore.owner(p), BoubousCore.playerId(p), s, true);
    d.flush(p.f_8924_);
    transfer(p, id, () -> p.m_21205_().m_41774_(s.count));
  }

  public static void depositFromInventorySlot(ServerPlayer p, int slot, int amount) throws Exception {
    // Only slots 0 to 35 are accepted.
    RegistryState.check(slot >= 0 && slot < 36, VillageText.source("text.little_village_life.server.4b59fa7b4e8e"));
    var source = p.m_150109_().m_8020_(slot);
    // amount must be between 1 and the slot's current count.
    RegistryState.check(!source.m_41619_() && amount > 0 && amount <= source.m_41613_(), VillageText.source("text.little_village_life.server.f4d0eed1b2a2"));
    // The sample is set to a count of 1, so its NBT string and the stock key do not depend on the
    // amount.
    var sample = source.m_41777_(); sample.m_41764_(1);
    String nbt = sample.m_41739_(new CompoundTag()).toString();
    String item = Objects.toString(ForgeRegistries.ITEMS.getKey(sample.m_41720_()));
    String key = BoubousCore.data(p).state.stockIdFor(BoubousCore.owner(p), item, nbt);
    var d = BoubousCore.data(p);
    // Stored stock plus capacity reserved by pending transfers plus this amount may not exceed
    // MAX_STOCK; for example 90 stored, 5 reserved and 10 more gives 105, which must be within the
    // limit.
    RegistryState.check(d.state.require(BoubousCore.owner(p)).stockCount() + d.state.reservedCapacity(BoubousCore.owner(p)) + amount <= RegistryState.MAX_STOCK, VillageText.source("text.little_village_life.server.76b9f3d30c53"));
    var cargo = new RegistryState.Stock(key, item, nbt, sample.m_41786_().getString(), amount);
    // recover runs after validation and before prepareTransfer, so any transfer left pending is
    // settled before a new one is added.
    recover(p);
    String id = d.state.prepareTransfer(BoubousCore.owner(p), BoubousCore.playerId(p), cargo, true);
    d.flush(p.f_8924_);
    // Registry data was flushed since the slot was read, so the change reads the slot again and
    // checks it still matches the sample with enough items; if not, check throws and transfer
    // rolls back.
    transfer(p, id, () -> {
      var current = p.m_150109_().m_8020_(slot);
      RegistryState.check(ItemStack.m_150942_(current, sample) && current.m_41613_() >= amount, VillageText.source("text.little_village_life.server.5fdcaf5c9874"));
      current.m_41774_(amount);
    });
  }

  /** Moves the cursor stack into the inventory, then deposits it into the registry slot by slot. */
  public static void depositFromCarried(ServerPlayer p, int amount) throws Exception {
    ItemStack carried = p.f_36096_.m_142621_();
    RegistryState.check(!carried.m_41619_() && amount > 0 && amount <= carried.m_41613_(), VillageText.source("text.little_village_life.server.012c2d4b6f4a"));
    // Fail before touching storage.
    VillageData saved = BoubousCore.data(p);
    RegistryState.Village village = saved.state.require(BoubousCore.owner(p));
    RegistryState.check(village.stockCount() + saved.state.reservedCapacity(BoubousCore.owner(p)) + amount <= RegistryState.MAX_STOCK, VillageText.source("text.little_village_life.server.76b9f3d30c53"));
    ItemStack sample = carried.m_41777_(); sample.m_41764_(amount);
    // Room for the sample: an empty slot counts the sample's full stack size and a matching slot
    // counts its free space; a matching slot holding 40 of 64 adds 24.
    int capacity = 0;
    for (int i = 0; i < 36; i++) {
      ItemStack slot = p.m_150109_().m_8020_(i);
      if (slot.m_41619_()) capacity += sample.m_41741_();
      else if (ItemStack.m_150942_(slot, sample)) capacity += Math.max(0, slot.m_41741_() - slot.m_41613_());
    }
    RegistryState.check(capacity >= amount, VillageText.source("text.little_village_life.server.dcdaba8624c7"));
    // Stage the cursor into the inventory and save; only this step is rolled back on failure.
    ListTag before = p.m_150109_().m_36026_(new ListTag());
    ItemStack beforeCursor = carried.m_41777_();
    int remaining;
    int i;
    try {
      ItemStack staged = sample.m_41777_();
      // The add must absorb the whole staged copy; anything left on it fails the check.
      RegistryState.check(p.m_150109_().m_36054_(staged) && staged.m_41619_(), VillageText.source("text.little_village_life.server.ca21ef5b4275"));
      carried.m_41774_(amount);
      p.f_36096_.m_142503_(carried.m_41619_() ? ItemStack.f_41583_ : carried);
      p.m_150109_().m_6596_();
      // Saves the player so the cursor-to-inventory move is on disk before any registry transfer
      // starts.
      savePlayer(p);
      remaining = amount;
      i = 0;
    } catch (Exception failure) {
      p.m_150109_().m_36035_(before);
      p.f_36096_.m_142503_(beforeCursor);
      throw failure;
    }
    // Each matching slot is deposited as its own transfer of min(remaining, count); with 20 to
    // move and matching slots of 12 and 30, it deposits 12 then 8. A failure partway leaves
    // earlier slots deposited and the rest in the inventory.
    for (; i < 36 && remaining > 0; i++) {
      ItemStack slot = p.m_150109_().m_8020_(i);
      if (ItemStack.m_150942_(slot, sample)) {
        int part = Math.min(remaining, slot.m_41613_());
        depositFromInventorySlot(p, i, part);
        remaining -= part;
      }
    }
    RegistryState.check(remaining == 0, VillageText.source("text.little_village_life.server.e4b8bc5b4fbb"));
  }

  /**
   * The false flag marks a withdrawal; the change adds copies of sample in chunks of its max stack
   * size, so 150 with a size of 64 adds 64, 64 and 22, and a rejected add fails the check and
   * rolls back.
   */
  public static void withdraw(ServerPlayer p, RegistryState.Stock s, ItemStack sample) throws Exception {
    recover(p);
    VillageData d = BoubousCore.data(p);
    String id = d.state.prepareTransfer(BoubousCore.owner(p), BoubousCore.playerId(p), s, false);
    d.flush(p.f_8924_);
    transfer(p, id, () -> { int left = s.count; while (left > 0) { int n = Math.min(left, sample.m_41741_()); var out = sample.m_41777_(); out.m_41764_(n); RegistryState.check(p.m_150109_().m_36054_(out), VillageText.source("text.little_village_life.server.a3dc2a8cf1be")); left -= n; } });
  }

  private static void transfer(ServerPlayer p, String id, Runnable mutate) throws Exception {
    VillageData d = BoubousCore.data(p);
    // Inventory snapshot restored if the change is not confirmed on disk.
    ListTag before = p.m_150109_().m_36026_(new ListTag());
    try {
      mutate.run();
      p.m_150109_().m_6596_();
      receipt(p, id);
      savePlayer(p);
    } catch (Exception e) {
      // The save may have reached disk despite the error; check the saved receipt before rolling back.
      try {
        Path file = p.f_8924_.m_129843_(LevelResource.f_78176_)
                .resolve(p.m_20148_() + ".dat");
        // applied is true only when the player file exists and its ForgeData receipts compound
        // holds this id.
        boolean applied = Files.exists(file)
                && NbtIo.m_128937_(file.toFile()).m_128469_("ForgeData").m_128469_(RECEIPTS).m_128471_(id);
        if (!applied) {
          p.m_150109_().m_36035_(before);
          p.getPersistentData().m_128469_(RECEIPTS).m_128473_(id);
        }
        // The registry side is finished to match what reached disk: committed if the receipt was
        // saved, otherwise cancelled.
        d.state.finishTransfer(id, applied);
        d.flush(p.f_8924_);
      } catch (Exception recovery) {
        // A failure during this recovery is attached to the original error, which is still
        // rethrown.
        e.addSuppressed(recovery);
        p.f_8906_.m_9942_(VillageText.component(VillageText.source("text.little_village_life.server.14a82f1d0b16")));
      }
      throw e;
    }
    // The receipt is cleared only after registry state records completion, so a crash before the
    // clear leaves a receipt that recover can still match.
    d.state.finishTransfer(id, true); d.flush(p.f_8924_); clearReceipt(p, id);
  }

  private static void clearReceipt(ServerPlayer p, String id) throws IOException {
    var receipts = p.getPersistentData().m_128469_(RECEIPTS);
    receipts.m_128473_(id);
    p.getPersistentData().m_128365_(RECEIPTS, receipts);
    savePlayer(p);
  }
}

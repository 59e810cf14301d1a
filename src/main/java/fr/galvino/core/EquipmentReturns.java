/*
 * Holds armor taken off a player in a queue of serialized stacks in the player's persistent data
 * and returns it into the 36 main inventory slots as room allows. removeArmor fills the queue.
 * returnAvailable drains it on login and every 20 ticks, partly delivering entries when space runs
 * short. The clone handler carries the queue to the new player entity.
 */
package fr.galvino.core;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "little_village_life")
public final class EquipmentReturns {
    private EquipmentReturns() {}

    /**
     * Serializes the stack before clearing the slot, so the queue holds the item even though the
     * slot is emptied right after; an empty slot enqueues nothing.
     */
    static void removeArmor(ServerPlayer player, EquipmentSlot slot) {
        ItemStack stack = player.m_6844_(slot);
        if (stack.m_41619_()) return;
        CompoundTag serialized = stack.m_41739_(new CompoundTag());
        PendingEquipmentStorage.enqueue(player.getPersistentData(), serialized);
        player.m_8061_(slot, ItemStack.f_41583_);
        player.m_150109_().m_6596_();
    }

    static boolean hasPending(ServerPlayer player) {
        return !PendingEquipmentStorage.pending(player.getPersistentData()).isEmpty();
    }

    static boolean returnAvailable(ServerPlayer player, boolean notify) {
        // Players failing either entity check are skipped, and the queue is left untouched for a
        // later attempt.
        if (!player.m_6084_() || player.m_213877_()) return false;
        ListTag pending = PendingEquipmentStorage.pending(player.getPersistentData());
        if (pending.isEmpty()) return false;
        boolean changed = false;
        // The index advances only when an entry stays in the list; a fully delivered entry is
        // removed, which shifts the next entry into the same index.
        for (int index = 0; index < pending.size();) {
            CompoundTag serialized = pending.m_128728_(index);
            ItemStack remaining = ItemStack.m_41712_(serialized.m_6426_());
            // An entry that decodes to an empty stack is stepped over and kept in the queue.
            if (remaining.m_41619_()) { index += 1; continue; }
            // First pass tops up matching stacks, second pass fills empty slots.
            for (int pass = 0; pass < 2 && !remaining.m_41619_(); pass += 1) {
                for (int inventorySlot = 0; inventorySlot < 36 && !remaining.m_41619_(); inventorySlot += 1) {
                    ItemStack current = player.m_150109_().m_8020_(inventorySlot);
                    boolean free = current.m_41619_();
                    if (pass == 0 && free || pass == 1 && !free || !free && !ItemStack.m_150942_(current, remaining)) continue;
                    // Room is the smaller of the item's and the inventory's stack limit, minus
                    // what the slot already holds. For example, 60 in a slot with limit 64 leaves
                    // 4, so 10 queued items deliver 4 here and the other 6 go to an empty slot in
                    // the second pass.
                    int itemLimit = Math.min(remaining.m_41741_(), player.m_150109_().m_6893_());
                    int room = Math.max(0, itemLimit - (free ? 0 : current.m_41613_()));
                    int amount = Math.min(remaining.m_41613_(), room);
                    if (amount == 0) continue;
                    // The queued entry is shrunk by the delivered amount first; null means nothing
                    // is left, and the entry is dropped.
                    CompoundTag updated = PendingEquipmentStorage.afterDelivery(serialized, amount);
                    ItemStack target = free ? remaining.m_41777_() : current.m_41777_();
                    target.m_41764_((free ? 0 : current.m_41613_()) + amount);
                    player.m_150109_().m_6836_(inventorySlot, target);
                    if (updated == null) pending.remove(index);
                    else pending.set(index, updated);
                    remaining.m_41774_(amount);
                    serialized = updated;
                    changed = true;
                }
            }
            if (!remaining.m_41619_()) index += 1;
        }
        // Written back on every call, even when nothing was delivered.
        PendingEquipmentStorage.store(player.getPersistentData(), pending);
        if (changed) {
            player.m_150109_().m_6596_();
            player.f_36095_.m_38946_();
            // Also syncs an open container menu when it differs from the inventory menu.
            if (player.f_36096_ != player.f_36095_) player.f_36096_.m_38946_();
            if (notify) player.m_213846_(Component.m_237115_("text.little_village_life.coop.notice.equipment_returned"));
        }
        return changed;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) returnAvailable(player, true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Retries only at the end of a tick and only when the tick counter is a multiple of 20,
        // about once a second.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player && player.f_19797_ % 20 == 0) returnAvailable(player, true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer) {
            // Copies the queue from the old entity's data to the new one so undelivered armor
            // survives the clone.
            PendingEquipmentStorage.copyForClone(event.getOriginal().getPersistentData(), event.getEntity().getPersistentData());
        }
    }
}

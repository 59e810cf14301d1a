/*
 * Shows a 27-slot deposit grid above the player's inventory in which nothing can be placed or
 * taken. Instead, moving a stack from the player's inventory, or clicking the grid while carrying
 * a stack, hands the whole stack to InventoryBridge for deposit. The session captured in the
 * constructor and the village check in the validity method gate every server-side action. Each
 * action ends by resyncing the menu so the client sees the server's result.
 */
package fr.galvino.core;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class DepotMenu extends AbstractContainerMenu {
   /**
    * Nothing in this class puts items into it; it only backs the grid slots so clicks on them can
    * be intercepted.
    */
   private final Container target = new SimpleContainer(27);
   private final Inventory inventory;
   private final VillageInventorySession session;

   public DepotMenu(int containerId, Inventory inventory) {
      super(MenuType.f_39959_, containerId);
      this.inventory = inventory;
      // Captures the player's id and owner when the menu opens; stays null when the inventory's
      // player is not a ServerPlayer.
      this.session = inventory.f_35978_ instanceof ServerPlayer player ? new VillageInventorySession(BoubousCore.playerId(player), BoubousCore.owner(player)) : null;
      // Menu indices 0-26 are the grid; both overrides return false, so no stack can be placed in
      // or taken from it.
      for(int row = 0; row < 3; ++row) for(int column = 0; column < 9; ++column) m_38897_(new Slot(target, column + row * 9, 8 + column * 18, 18 + row * 18) {
         public boolean m_5857_(ItemStack stack) {
            return false;
         }

         public boolean m_8010_(Player player) {
            return false;
         }
      });
      // Menu indices 27-53 map to inventory slots 9-35, and 54-62 map to hotbar slots 0-8; for
      // example, menu index 54 is inventory slot 0.
      for(int row = 0; row < 3; ++row) for(int column = 0; column < 9; ++column) m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
      for(int column = 0; column < 9; ++column) m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
   }

   public boolean m_6875_(Player player) {
      if (player instanceof ServerPlayer serverPlayer) {
         RegistryState.Village village = BoubousCore.data(serverPlayer).state.villages.get(BoubousCore.owner(serverPlayer));
         // On the server the menu stays valid only while the owner's village still records a
         // "comptoir" building and the session permits the same player and owner as at opening;
         // client-side copies are always valid.
         boolean counterStillThere = village != null && village.buildings.containsValue("comptoir");
         return session != null && session.permits(BoubousCore.playerId(serverPlayer), BoubousCore.owner(serverPlayer), counterStillThere);
      }
      return true;
   }

   public ItemStack m_7648_(Player player, int index) {
      // Only player-inventory indices (27 and up) on a valid server menu are handled, and the
      // result is always empty, whether or not the deposit succeeds.
      if (index < 27 || index >= f_38839_.size() || !(player instanceof ServerPlayer serverPlayer) || !m_6875_(player)) return ItemStack.f_41583_;
      Slot slot = f_38839_.get(index); ItemStack stack = slot.m_7993_(); if (stack.m_41619_()) return ItemStack.f_41583_;
      try {
         int amount = stack.m_41613_(); String itemName = stack.m_41786_().getString();
         // Passes the container index rather than the menu index, together with the full count, so
         // the whole stack is deposited.
         InventoryBridge.depositFromInventorySlot(serverPlayer, slot.getSlotIndex(), amount);
         BoubousCore.tell(serverPlayer, VillageText.source("text.little_village_life.server.de0ad3499fc1") + amount + " × " + itemName);
         m_38946_(); m_150429_();
      } catch (Exception error) { BoubousCore.LOG.error("Inventory deposit interrupted", error); BoubousCore.tell(serverPlayer, VillageText.source("text.little_village_life.server.f016c095fc3b") + error.getMessage()); }
      return ItemStack.f_41583_;
   }

   public void m_150399_(int slotIndex, int button, ClickType type, Player player) {
      if (!(player instanceof ServerPlayer serverPlayer)) { super.m_150399_(slotIndex, button, type, player); return; }
      // An invalid menu is closed on the player instead of processing the click.
      if (!m_6875_(player)) { serverPlayer.m_6915_(); return; }
      if (type == ClickType.QUICK_CRAFT) { m_150429_(); return; }
      if (slotIndex < 0 || slotIndex >= 27) { super.m_150399_(slotIndex, button, type, player); return; }
      // On the grid, only a PICKUP click with a carried stack deposits; any other click there just
      // resyncs the client with the unchanged server state.
      if (type != ClickType.PICKUP || m_142621_().m_41619_()) { m_38946_(); m_150429_(); return; }
      try {
         int amount = m_142621_().m_41613_(); String itemName = m_142621_().m_41786_().getString();
         InventoryBridge.depositFromCarried(serverPlayer, amount);
         BoubousCore.tell(serverPlayer, VillageText.source("text.little_village_life.server.de0ad3499fc1") + amount + " × " + itemName);
      } catch (Exception error) { BoubousCore.LOG.error("Cursor deposit interrupted", error); BoubousCore.tell(serverPlayer, VillageText.source("text.little_village_life.server.f016c095fc3b") + error.getMessage()); }
      // Runs after both success and failure so the carried stack and slots shown to the client
      // match the server.
      m_38946_(); m_150429_();
   }
}

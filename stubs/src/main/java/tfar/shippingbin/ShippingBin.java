// Stand-in for the Shipping Bin mod's main class: registers its bin block, item, block entity and
// menu, and sells what the bins hold each night (sellItems, run by its server tick at midnight).
package tfar.shippingbin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.apache.commons.lang3.tuple.Pair;
import tfar.shippingbin.block.ShippingBinBlock;
import tfar.shippingbin.blockentity.ShippingBinBlockEntity;
import tfar.shippingbin.inventory.CommonHandler;
import tfar.shippingbin.level.ShippingBinInventories;
import tfar.shippingbin.menu.ShippingBinMenu;
import tfar.shippingbin.trades.Trade;
import tfar.shippingbin.trades.TradeManager;

@Mod(ShippingBin.MOD_ID)
public class ShippingBin {
    public static final String MOD_ID = "shippingbin";
    /** Day time of the nightly sale (midnight). */
    public static final long SALE_TIME = 18000L;

    private static final TradeManager TRADE_MANAGER = new TradeManager();
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MOD_ID);
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, MOD_ID);

    public static final RegistryObject<Block> SHIPPING_BIN = BLOCKS.register("shipping_bin", ShippingBinBlock::new);
    public static final RegistryObject<Item> SHIPPING_BIN_ITEM =
            ITEMS.register("shipping_bin", () -> new BlockItem(SHIPPING_BIN.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<ShippingBinBlockEntity<?>>> SHIPPING_BIN_ENTITY =
            BLOCK_ENTITIES.register("shipping_bin", () -> BlockEntityType.Builder.<ShippingBinBlockEntity<?>>m_155273_(
                    ShippingBinBlockEntity::new, SHIPPING_BIN.get()).m_58966_(null));
    /** On a client of its own the menu would start empty; the in-process client shows the server's. */
    public static final RegistryObject<MenuType<ShippingBinMenu>> SHIPPING_BIN_MENU = MENUS.register("shipping_bin",
            () -> new MenuType<>((id, inventory) -> new ShippingBinMenu(ShippingBin.SHIPPING_BIN_MENU.get(), id, inventory,
                    new CommonHandler(ShippingBinInventories.SLOTS, () -> {}), new CommonHandler(ShippingBinInventories.SLOTS, () -> {}))));

    public ShippingBin() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        MinecraftForge.EVENT_BUS.addListener(ShippingBin::serverTick);
    }

    public static TradeManager getTradeManager() {
        return TRADE_MANAGER;
    }

    private static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.getServer().m_129783_().m_46468_() % 24000L == SALE_TIME) {
            sellItems(event.getServer());
        }
    }

    /**
     * Every owner's input is sold by the trades: each whole lot of a trade's input count becomes
     * the trade's output in the owner's output handler, as far as the output has room.
     */
    public static void sellItems(MinecraftServer server) {
        for (Pair<CommonHandler, CommonHandler> bin : ShippingBinInventories.getOrCreateInstance(server).getHandlerMap().values()) {
            CommonHandler input = bin.getLeft();
            for (int slot = 0; slot < input.$getSlotCount(); slot++) {
                for (Trade trade : TRADE_MANAGER.getTrades().values()) {
                    ItemStack goods = input.$getStack(slot);
                    if (goods.m_41619_() || !trade.input().test(goods)) continue;
                    int lots = goods.m_41613_() / Math.max(1, trade.inputCount());
                    while (lots > 0 && !pay(bin.getRight(), trade.output(), lots)) lots--;
                    if (lots == 0) continue;
                    ItemStack rest = goods.m_41777_();
                    rest.m_41774_(lots * Math.max(1, trade.inputCount()));
                    input.$setStack(slot, rest.m_41619_() ? ItemStack.f_41583_ : rest);
                }
            }
        }
    }

    /** Puts lots times the output into the handler if all of it fits; false (nothing put) otherwise. */
    private static boolean pay(CommonHandler output, ItemStack unit, int lots) {
        int left = unit.m_41613_() * lots, room = 0;
        for (int i = 0; i < output.$getSlotCount(); i++) {
            ItemStack there = output.$getStack(i);
            if (there.m_41619_() || ItemStack.m_150942_(there, unit)) room += unit.m_41741_() - (there.m_41619_() ? 0 : there.m_41613_());
        }
        if (room < left) return false;
        for (int i = 0; i < output.$getSlotCount() && left > 0; i++) {
            ItemStack there = output.$getStack(i);
            if (!there.m_41619_() && !ItemStack.m_150942_(there, unit)) continue;
            int put = Math.min(left, unit.m_41741_() - (there.m_41619_() ? 0 : there.m_41613_()));
            ItemStack filled = unit.m_41777_();
            filled.m_41764_(put + (there.m_41619_() ? 0 : there.m_41613_()));
            output.$setStack(i, filled);
            left -= put;
        }
        return true;
    }
}

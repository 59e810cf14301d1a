// Stand-in for Forge 47's ForgeRegistries: the registries the mod and the host read and fill.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = RegistryManager.create("block", "minecraft:air");
    public static final IForgeRegistry<Item> ITEMS = RegistryManager.create("item", "minecraft:air");
    /**
     * An entity type key that is not registered gives null in this stub, while the game's entity
     * type registry falls back to pig.
     */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = RegistryManager.create("entity_type", null);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = RegistryManager.create("block_entity_type", null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = RegistryManager.create("menu", null);
    public static final IForgeRegistry<RecipeType<?>> RECIPE_TYPES = RegistryManager.create("recipe_type", null);
    public static final IForgeRegistry<Codec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            RegistryManager.create("forge:global_loot_modifier_serializers", null);

    public static final class Keys {
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getRegistryKey();
    }
}

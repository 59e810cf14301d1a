// Stand-in for Portable Blueprints' worn blueprint item: used on a block, it takes its blueprint's
// name and the position above the clicked face as the build origin; used in the air, it asks the
// server to build there (the stand-in has no blueprint screen whose button would ask it).
package nimble.portable_blueprints.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import nimble.portable_blueprints.PortableBlueprints;
import nimble.portable_blueprints.network.CtoS_CreateStructureByBlueprint;

public class WornBlueprintItem extends Item {
    public WornBlueprintItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        CompoundTag tag = context.m_43722_().m_41784_();
        if (tag.m_128441_("blueprint_name")) tag.m_128359_("nome", tag.m_128461_("blueprint_name"));
        BlockPos origin = context.m_8083_().m_121945_(context.m_43719_());
        tag.m_128359_("originPos", "x=" + origin.m_123341_() + ",y=" + origin.m_123342_() + ",z=" + origin.m_123343_());
        return InteractionResult.m_19078_(context.m_43725_().m_5776_());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (held.m_41783_() != null && held.m_41783_().m_128441_("originPos")) {
            PortableBlueprints.CHANNEL.sendToServer(new CtoS_CreateStructureByBlueprint(held.m_41777_(), false, true));
        }
        return InteractionResultHolder.m_19092_(held, level.f_46443_);
    }
}

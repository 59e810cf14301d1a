// Stand-in for Portable Blueprints' worn blueprint item: used on a block, it takes its blueprint's
// name and the position above the clicked face as the build origin.
package nimble.portable_blueprints.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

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
}

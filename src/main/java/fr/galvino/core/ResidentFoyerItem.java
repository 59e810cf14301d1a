/*
 * Places foyer blocks from items whose tags may carry a role and an owner. A role-bearing stack is
 * checked against the player's village before placement. Once it is placed, the foyer is recorded
 * as a building and the resident is either rehoused, if already known, or invited. If recording
 * fails before the resident is housed or registered, the block is removed and the original stack
 * restored; otherwise the failure is only logged and reported. Tooltips name the tagged role, with
 * a fallback line for unknown or missing roles.
 */
package fr.galvino.core;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.util.FakePlayer;

public final class ResidentFoyerItem extends BlockItem {
    public ResidentFoyerItem(Block block){super(block,new Item.Properties().m_41487_(1));}
    @Override
    public InteractionResult m_40576_(BlockPlaceContext context){
        // The copy is taken before placement consumes the held stack, so the exact original can be
        // handed back on rollback.
        ItemStack originalStack=context.m_43722_().m_41777_();
        // Stacks without a role place as ordinary blank foyers, with no village checks.
        CompoundTag t=originalStack.m_41783_();String role=t==null?"":t.m_128461_("little_village_life_role");if(role.isEmpty())return super.m_40576_(context);
        // Pre-checks for role stacks: the role must be accepted by Residents.role, and the tag's
        // owner must be the player. A resident already in the village must be unhoused and found
        // by Residents.present. Any failure is shown in red and nothing is placed.
        if(context.m_43723_()instanceof ServerPlayer p)try{Residents.role(role);RegistryState.check(BoubousCore.owner(p).equals(t.m_128461_("little_village_life_owner")),VillageText.source("text.little_village_life.server.349d8e6e85d8"));RegistryState.Village c=BoubousCore.data(p).state.require(BoubousCore.owner(p));if(c.residents.containsKey(role)){RegistryState.check(!c.residents.get(role).housed,VillageText.source("text.little_village_life.server.41ae02451760"));RegistryState.check(Residents.present(p,role)!=null,VillageText.source("text.little_village_life.server.74e20d8624ff"));}}catch(IllegalArgumentException ex){BoubousCore.tell(p,"§c"+ex.getMessage());return InteractionResult.FAIL;}
        // Relocation is decided before placement, from whether the role already has a resident, so
        // later edits to the village cannot change the path taken.
        BlockPos placedPos=context.m_8083_();boolean relocation=false;if(context.m_43723_()instanceof ServerPlayer p){VillageData d=BoubousCore.data(p);RegistryState.Village before=d.state.require(BoubousCore.owner(p));relocation=before.residents.containsKey(role);}
        // Unsuccessful placements and non-server players return the superclass result unchanged.
        InteractionResult result=super.m_40576_(context);if(!result.m_19077_()||!(context.m_43723_()instanceof ServerPlayer p))return result;
        // The placement event that records the foyer (BoubousCore.place) fires only after this
        // method returns, so the foyer is recorded here first, with the same checks.
        try{RegistryState.check(!(p instanceof FakePlayer),VillageText.source("text.little_village_life.server.4cb466e301b0"));RegistryState.Village home=BoubousCore.data(p).state.require(BoubousCore.owner(p));Buildings.validateSite(p,placedPos);home.buildings.put(BoubousCore.posKey(p.m_9236_(),placedPos),"foyer");
            if(relocation)Residents.rehouseAt(p,role,placedPos);else Residents.inviteAt(p,role,placedPos);}
        catch(RuntimeException ex){
            // A resident still housed after a relocation failure means the move was recorded and
            // only the reply broke, so the block stays. Otherwise the foyer, if still at
            // placedPos, is removed via m_7471_, and the original stack is put back in the used
            // hand.
            if(relocation){
                RegistryState.Resident oldResident=BoubousCore.data(p).state.require(BoubousCore.owner(p)).residents.get(role);
                if(oldResident!=null&&oldResident.housed){BoubousCore.LOG.error("Déménagement du foyer enregistré, réponse interrompue pour {}",role,ex);BoubousCore.tell(p,VillageText.source("text.little_village_life.server.060788812bf5"));}
                else{if(p.m_9236_().m_8055_(placedPos).m_60713_(BoubousCore.FOYER_HABITANT.get())){p.m_9236_().m_7471_(placedPos,false);p.m_21008_(context.m_43724_(),originalStack);p.m_150109_().m_6596_();}BoubousCore.LOG.error("Déménagement du foyer interrompu avant inscription pour {}",role,ex);BoubousCore.tell(p,VillageText.source("text.little_village_life.server.08ff97a6ed9b"));return InteractionResult.FAIL;}
            }else{
                // For a new resident, its presence in the village map means the invite took
                // effect, so the block is kept. Otherwise placement is undone, argument errors
                // show their message, and other exceptions are logged.
                RegistryState.Village c=BoubousCore.data(p).state.require(BoubousCore.owner(p));
                if(c.residents.containsKey(role)){BoubousCore.LOG.error("Accueil du foyer enregistré, arrivée interrompue pour {}",role,ex);BoubousCore.tell(p,VillageText.source("text.little_village_life.server.17ed9c5d8585"));}
                else{
                    if(p.m_9236_().m_8055_(placedPos).m_60713_(BoubousCore.FOYER_HABITANT.get())){p.m_9236_().m_7471_(placedPos,false);p.m_21008_(context.m_43724_(),originalStack);p.m_150109_().m_6596_();}
                    if(ex instanceof IllegalArgumentException)BoubousCore.tell(p,"§c"+ex.getMessage()+VillageText.source("text.little_village_life.server.f3997f45e71a"));else{BoubousCore.LOG.error("Accueil du foyer interrompu avant inscription pour {}",role,ex);BoubousCore.tell(p,VillageText.source("text.little_village_life.server.45e601e18845"));}
                    return InteractionResult.FAIL;
                }
            }
        }
        return result;
    }
    /**
     * An IllegalArgumentException from Residents.role on the tagged role yields a single fallback
     * line. Untagged stacks get a separate line, and the superclass lines follow in every case.
     */
    @Override
    public void m_7373_(ItemStack stack,Level level,List<Component>lines,TooltipFlag flag){CompoundTag t=stack.m_41783_();String role=t==null?"":t.m_128461_("little_village_life_role");if(!role.isEmpty())try{lines.add(VillageText.component(VillageText.source("text.little_village_life.server.ee8d29c74bc3")+Residents.role(role).name()+"."));lines.add(VillageText.component(VillageText.source("text.little_village_life.server.f9bc0afee47d")));}catch(IllegalArgumentException ignored){lines.add(VillageText.component(VillageText.source("text.little_village_life.server.c5b54c800134")));}else lines.add(VillageText.component(VillageText.source("text.little_village_life.server.0ae45ea9ab6a")));super.m_7373_(stack,level,lines,flag);}
}

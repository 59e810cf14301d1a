/*
 * Defines the foyer block, whose block state carries a resident role and whose block entity stores
 * an owner and a role, and keeps both in step with the village's building and resident records.
 * Placement binds the entity. A main-hand server interaction first runs verifyAndRecover, then
 * invites or reports the resident for a role-bearing foyer, or opens the foyer screen for a blank
 * one. select applies a screen choice to a blank foyer after a chain of checks, then flushes data,
 * syncs life and journal, and reopens the screen. When the block is replaced by a different block,
 * its building record and any resident housed on top are released.
 */
package fr.galvino.core;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.FakePlayer;

public final class ResidentFoyerBlock extends BaseEntityBlock {
    /**
     * NONE marks a blank foyer. Every other id is the key used in village resident maps and in the
     * little_village_life_role item tag.
     */
    public enum ResidentRole implements StringRepresentable {
        NONE("none"), INTENDANT("intendant"), CHARPENTIER("charpentier"), JARDINIERE("jardiniere"),
        APICULTRICE("apicultrice"), PROSPECTEUR("prospecteur"), CARTOGRAPHE("cartographe"),
        CUISINIER("cuisinier"), HERBORISTE("herboriste"), PECHEUR("pecheur");
        private final String id;ResidentRole(String id){this.id=id;}
        @Override
        public String m_7912_(){return id;}
        /**
         * Unknown or empty ids, such as a stack with no role tag, fall back to NONE instead of
         * failing.
         */
        static ResidentRole fromId(String id){for(var r:values())if(r.id.equals(id))return r;return NONE;}
    }
    public static final EnumProperty<ResidentRole> ROLE=EnumProperty.m_61587_("role",ResidentRole.class);
    private static final VoxelShape SHAPE=Block.m_49796_(2,0,2,14,5,14);
    /**
     * The default state has ROLE NONE, so a foyer stays blank unless the placement state picks a
     * role.
     */
    public ResidentFoyerBlock(){super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.5f,6).m_60955_());m_49959_(f_49792_.m_61090_().m_61124_(ROLE,ResidentRole.NONE));}
    @Override public BlockEntity m_142194_(BlockPos p,BlockState s){return new ResidentFoyerBlockEntity(p,s);}
    @Override public RenderShape m_7514_(BlockState s){return RenderShape.MODEL;}
    @Override
    public void m_6402_(Level level,BlockPos pos,BlockState state,LivingEntity placer,ItemStack stack){
        super.m_6402_(level,pos,state,placer,stack);
        // The owner comes from the placing server player. For any other placer it is read from the
        // stack's little_village_life_owner tag, or left empty when the stack has no tag. A NONE
        // role is bound as an empty string.
        if(level instanceof ServerLevel&&level.m_7702_(pos)instanceof ResidentFoyerBlockEntity home){
            CompoundTag t=stack.m_41783_();String owner=placer instanceof ServerPlayer p?BoubousCore.owner(p):t==null?"":t.m_128461_("little_village_life_owner");String role=state.m_61143_(ROLE)==ResidentRole.NONE?"":state.m_61143_(ROLE).m_7912_();home.bind(owner,role);
        }
    }
    @Override protected void m_7926_(StateDefinition.Builder<Block,BlockState>builder){builder.m_61104_(ROLE);}
    @Override
    public BlockState m_5573_(BlockPlaceContext context){CompoundTag t=context.m_43722_().m_41783_();String role=t==null?"":t.m_128461_("little_village_life_role");return m_49966_().m_61124_(ROLE,ResidentRole.fromId(role));}
    @Override public VoxelShape m_5940_(BlockState s,BlockGetter g,BlockPos p,CollisionContext c){return SHAPE;}
    @Override
    public InteractionResult m_6227_(BlockState state,Level level,BlockPos pos,Player player,InteractionHand hand,BlockHitResult hit){
        // Client-side and off-hand uses return SUCCESS without touching village data. Only
        // main-hand server-player uses reach the logic below, which always ends in CONSUME.
        if(level.f_46443_)return InteractionResult.SUCCESS;if(hand!=InteractionHand.MAIN_HAND||!(player instanceof ServerPlayer p))return InteractionResult.SUCCESS;
        // An IllegalArgumentException carries a player-facing message that is shown in red. Any
        // other RuntimeException is logged with the position, and the player gets a generic
        // message.
        try{
            // A role-bearing foyer must be a recorded foyer building of the player's village. If
            // that role already has a resident, the player is only told so; otherwise
            // Residents.inviteAt brings one to this position.
            verifyAndRecover(p,pos,state);ResidentRole role=state.m_61143_(ROLE);
            if(role!=ResidentRole.NONE){RegistryState.Village c=BoubousCore.data(p).state.require(BoubousCore.owner(p));RegistryState.check("foyer".equals(c.buildings.get(BoubousCore.posKey(level,pos))),VillageText.source("text.little_village_life.server.82b080f89295"));if(c.residents.containsKey(role.id))BoubousCore.tell(p,"§a"+Residents.role(role.id).name()+VillageText.source("text.little_village_life.server.a6435b8ec5d6"));else Residents.inviteAt(p,role.id,pos);}
            else ResidentFoyerNetwork.open(p,pos);
        }catch(IllegalArgumentException ex){BoubousCore.tell(p,"§c"+ex.getMessage());}
        catch(RuntimeException ex){BoubousCore.LOG.error("Interaction avec le foyer interrompue en {}",pos,ex);BoubousCore.tell(p,VillageText.source("text.little_village_life.server.7588b2c2600f"));}
        return InteractionResult.CONSUME;
    }

    /** Vérifie la propriété du foyer et le réinscrit dans le village si besoin. */
    private static void verifyAndRecover(ServerPlayer p,BlockPos pos,BlockState state){
        // The cast on the next line depends on this check passing.
        RegistryState.check(p.m_9236_().m_7702_(pos) instanceof ResidentFoyerBlockEntity,VillageText.source("text.little_village_life.server.fcaf91ec8f32"));
        ResidentFoyerBlockEntity home=(ResidentFoyerBlockEntity)p.m_9236_().m_7702_(pos);
        VillageData data=BoubousCore.data(p);RegistryState.Village c=data.state.require(BoubousCore.owner(p));
        String key=BoubousCore.posKey(p.m_9236_(),pos);
        // An unowned foyer passes for any player, while an owned one passes only for its owner.
        RegistryState.check(home.owner().isEmpty()||BoubousCore.owner(p).equals(home.owner()),VillageText.source("text.little_village_life.server.349d8e6e85d8"));
        String role=state.m_61143_(ROLE)==ResidentRole.NONE?"":state.m_61143_(ROLE).m_7912_();
        // When the state has a role, any role already bound to the entity must match it. For a
        // blank state with a stored entity role, Residents.role is called on that role and its
        // result discarded, so only its own checks apply.
        if(!role.isEmpty())RegistryState.check(home.role().isEmpty()||home.role().equals(role),VillageText.source("text.little_village_life.server.034d3b7fced6"));else if(!home.role().isEmpty())Residents.role(home.role());
        // Recovery: if the village has no foyer record at this key, the foyer must already be
        // owned and must not be claimed as a building by any village. It is then validated as a
        // site, recorded and flushed.
        if(!"foyer".equals(c.buildings.get(key))){
            RegistryState.check(!home.owner().isEmpty(),VillageText.source("text.little_village_life.server.7ba04bfc213d"));
            for(var other:data.state.villages.values())RegistryState.check(!other.buildings.containsKey(key),VillageText.source("text.little_village_life.server.4aed70794328"));
            Buildings.validateSite(p,pos);c.buildings.put(key,"foyer");data.flush(p.f_8924_);
        }
        // When both the state and the entity are blank, a housed resident recorded at the block
        // above, in this dimension, is adopted into the entity. Two such residents fail the check.
        if(role.isEmpty()&&home.role().isEmpty()){
            BlockPos above=pos.m_7494_();String found="";
            for(var resident:c.residents.values()){
                if(!resident.housed||!Objects.equals(resident.dimension,p.m_9236_().m_46472_().m_135782_().toString())||resident.x!=above.m_123341_()||resident.y!=above.m_123342_()||resident.z!=above.m_123343_())continue;
                RegistryState.check(found.isEmpty(),VillageText.source("text.little_village_life.server.8b3e4db5455e"));found=resident.role;
            }
            if(!found.isEmpty())home.bind(BoubousCore.owner(p),found);
        }
        // Binds the player as owner when the entity has none, and copies a state role into an
        // entity that lacks one; otherwise the stored binding is kept.
        if(home.owner().isEmpty()||(!role.isEmpty()&&home.role().isEmpty()))home.bind(BoubousCore.owner(p),role.isEmpty()?home.role():role);
    }

    /**
     * Applies a foyer-screen choice: an empty role vacates the foyer, and any other role houses
     * that resident on the block above it. The first checks reject FakePlayer or a true m_5833_, a
     * dimension other than the player's, a block other than FOYER_HABITANT at pos, and an m_20238_
     * value above 36.
     */
    public static void select(ServerPlayer p,String dimension,BlockPos pos,String role){
        RegistryState.check(!(p instanceof FakePlayer)&&!p.m_5833_(),VillageText.source("text.little_village_life.server.274272f54f73"));
        RegistryState.check(p.m_9236_().m_46472_().m_135782_().toString().equals(dimension),VillageText.source("text.little_village_life.server.51b3fd2a2a4a"));
        RegistryState.check(p.m_9236_().m_8055_(pos).m_60713_(BoubousCore.FOYER_HABITANT.get()),VillageText.source("text.little_village_life.server.546d5decb04e"));
        RegistryState.check(p.m_20238_(Vec3.m_82512_(pos))<=36,VillageText.source("text.little_village_life.server.58547faf92ee"));
        // verifyAndRecover runs before the NONE check, so a role-bearing foyer may still be bound
        // or recorded before select rejects it.
        BlockState state=p.m_9236_().m_8055_(pos);verifyAndRecover(p,pos,state);RegistryState.check(state.m_61143_(ROLE)==ResidentRole.NONE,VillageText.source("text.little_village_life.server.a81148101cc1"));
        VillageData data=BoubousCore.data(p);RegistryState.Village c=data.state.require(BoubousCore.owner(p));
        String key=BoubousCore.posKey(p.m_9236_(),pos);RegistryState.check("foyer".equals(c.buildings.get(key)),VillageText.source("text.little_village_life.server.967c89229571"));
        // After recovery, the owner must equal the player exactly; an unowned foyer has been bound
        // by this point.
        ResidentFoyerBlockEntity home=(ResidentFoyerBlockEntity)p.m_9236_().m_7702_(pos);RegistryState.check(BoubousCore.owner(p).equals(home.owner()),VillageText.source("text.little_village_life.server.82b080f89295"));Buildings.validateSite(p,pos);BlockPos above=pos.m_7494_();
        // Vacating requires a bound role. The previous resident is unhoused only if recorded at
        // exactly this spot, and a present entity gets its home reset to where it stands. The
        // binding keeps the owner with an empty role.
        if(role.isEmpty()){
            RegistryState.check(!home.role().isEmpty(),VillageText.source("text.little_village_life.server.50a6c8e8be4f"));RegistryState.Resident previous=c.residents.get(home.role());
            if(previous!=null&&previous.housed&&Objects.equals(previous.dimension,dimension)&&previous.x==above.m_123341_()&&previous.y==above.m_123342_()&&previous.z==above.m_123343_()){previous.housed=false;Entity old=Residents.present(p,previous.role);if(old!=null)NativeResidents.setHome(old,old.m_20183_());}
            home.bind(BoubousCore.owner(p),"");data.flush(p.f_8924_);Residents.syncLife(p);JournalNetwork.sendSnapshot(p);BoubousCore.tell(p,VillageText.source("text.little_village_life.server.2edd3886a0a5"));ResidentFoyerNetwork.open(p,pos);return;
        }
        // The resident must already exist in the village, the foyer must be blank or hold this
        // role, and the resident must be unhoused or already housed here. No other housed resident
        // may occupy the spot above.
        Residents.role(role);RegistryState.Resident r=c.residents.get(role);RegistryState.check(r!=null,VillageText.source("text.little_village_life.server.505646238284"));
        RegistryState.check(home.role().isEmpty()||home.role().equals(role),VillageText.source("text.little_village_life.server.5d071cc8f2bb"));
        RegistryState.check(!r.housed||(Objects.equals(r.dimension,dimension)&&r.x==above.m_123341_()&&r.y==above.m_123342_()&&r.z==above.m_123343_()),VillageText.source("text.little_village_life.server.fce6aef7627f"));
        for(var other:c.residents.values())RegistryState.check(other==r||!other.housed||!Objects.equals(other.dimension,dimension)||other.x!=above.m_123341_()||other.y!=above.m_123342_()||other.z!=above.m_123343_(),VillageText.source("text.little_village_life.server.9540a9c6a2c2"));
        // Checks the two blocks stacked directly on the foyer, where the resident will stand.
        RegistryState.check(p.m_9236_().m_8055_(above).m_60812_(p.m_9236_(),above).m_83281_()&&p.m_9236_().m_8055_(above.m_7494_()).m_60812_(p.m_9236_(),above.m_7494_()).m_83281_(),VillageText.source("text.little_village_life.server.1ecee3a4f3e8"));
        // Writes housed, the village's dimension and the coordinates of the block above, moves a
        // present entity's home there, then flushes and syncs.
        home.bind(BoubousCore.owner(p),role);r.housed=true;r.dimension=c.dimension;r.x=above.m_123341_();r.y=above.m_123342_();r.z=above.m_123343_();Entity entity=Residents.present(p,role);if(entity!=null)NativeResidents.setHome(entity,above);data.flush(p.f_8924_);Residents.syncLife(p);JournalNetwork.sendSnapshot(p);BoubousCore.tell(p,"§a"+r.name+VillageText.source("text.little_village_life.server.90cc4e6fda90")+c.name+".");ResidentFoyerNetwork.open(p,pos);
    }
    @Override
    public void m_6810_(BlockState state,Level level,BlockPos pos,BlockState next,boolean moving){
        // Acts only on a server and only when the block changes to a different block. Every
        // village's foyer record at this key is removed. In villages of this dimension, residents
        // housed on the block above are unhoused. If a resident's stored entity id parses and the
        // loaded entity is native, that entity's home is reset to its current position; malformed
        // ids are skipped. Data is flushed only when something changed.
        if(state.m_60734_()!=next.m_60734_()&&level instanceof ServerLevel sl){VillageData data=VillageData.get(sl.m_7654_());String key=BoubousCore.posKey(level,pos);BlockPos above=pos.m_7494_();String dimension=level.m_46472_().m_135782_().toString();boolean changed=false;for(var c:data.state.villages.values()){if("foyer".equals(c.buildings.get(key))){c.buildings.remove(key);changed=true;}if(!Objects.equals(c.dimension,dimension))continue;for(var r:c.residents.values()){if(r.housed&&Objects.equals(r.dimension,dimension)&&r.x==above.m_123341_()&&r.y==above.m_123342_()&&r.z==above.m_123343_()){r.housed=false;changed=true;if(r.entityId!=null)try{Entity native_=sl.m_8791_(UUID.fromString(r.entityId));if(native_!=null&&NativeResidents.isNative(native_))NativeResidents.setHome(native_,native_.m_20183_());}catch(IllegalArgumentException ignored){}}}}if(changed)data.flush(sl.m_7654_());}
        super.m_6810_(state,level,pos,next,moving);
    }
}

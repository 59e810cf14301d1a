// Stand-in for Minecraft 1.20.1's AttributeSupplier: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

/** The base attribute values of an entity type; nothing reads them here, so none is kept. */
public class AttributeSupplier {
    private AttributeSupplier() {
    }

    public static class Builder {
        /** Sets the base value of an attribute, e.g. "generic.max_health". */
        public Builder add(String attribute, double value) {
            return this;
        }

        /** build */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(); }
    }
}

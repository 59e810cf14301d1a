// Stand-in for Minecraft 1.20.1's AttributeSupplier: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The base attribute values of an entity type, by attribute name. */
public class AttributeSupplier {
    private final Map<String, Double> values;

    private AttributeSupplier(Map<String, Double> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Map<String, Double> values() { return values; }

    public static class Builder {
        private final Map<String, Double> values = new LinkedHashMap<>();

        /** Sets the base value of an attribute, e.g. "generic.max_health". */
        public Builder add(String attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        /** build */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}

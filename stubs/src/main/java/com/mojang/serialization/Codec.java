// Stand-in for DataFixerUpper's Codec: reads a value from JSON data (only what the loot modifier
// loader calls; no encoding).
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    /** Reads the value; throws com.google.gson.JsonParseException on data it cannot read. */
    A parse(JsonElement json);
}

// Stand-in for DataFixerUpper's RecordCodecBuilder: a codec for a record built from the fields of
// a JSON object (only the members the loot modifiers call).
package com.mojang.serialization.codecs;

import java.util.function.Function;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;

/** Reads one part F of a record O from the record's JSON object. */
public final class RecordCodecBuilder<O, F> {
    private final Function<JsonObject, F> reader;

    public RecordCodecBuilder(Function<JsonObject, F> reader) {
        this.reader = reader;
    }

    public F read(JsonObject json) {
        return reader.apply(json);
    }

    /** The codec reading the whole record with the builder the function makes. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return json -> {
            if (json == null || !json.isJsonObject()) throw new JsonParseException("Not a JSON object: " + json);
            return record.read(json.getAsJsonObject());
        };
    }

    public static final class Instance<O> {
        /** group: the record's fields, here one. */
        public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> field) {
            return new Products.P1<>(field);
        }
    }
}

// Stand-in for DataFixerUpper's Products: grouped record fields, applied to a constructor.
package com.mojang.datafixers;

import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public interface Products {
    /** One field of a record O. */
    final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> field;

        public P1(RecordCodecBuilder<O, T1> field) {
            this.field = field;
        }

        /** The record made by the function from the field's value. */
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, R> function) {
            return new RecordCodecBuilder<>(json -> function.apply(field.read(json)));
        }
    }
}

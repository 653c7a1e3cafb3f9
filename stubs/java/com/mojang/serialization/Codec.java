// Stand-in for Mojang's DataFixerUpper Codec: here only encoding to JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    DataResult<JsonElement> encodeStart(JsonOps ops, A input);
}

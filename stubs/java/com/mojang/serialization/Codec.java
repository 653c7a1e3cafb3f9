// Stand-in for Mojang's DataFixerUpper Codec: here only encoding to JSON and parsing from it.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface Codec<A> {
    DataResult<JsonElement> encodeStart(JsonOps ops, A input);

    DataResult<A> parse(JsonOps ops, JsonElement input);
}

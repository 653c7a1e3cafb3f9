// Stand-in for Mojang's JsonOps: names the JSON format a Codec encodes to.
package com.mojang.serialization;

public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }
}

// Stand-in for Mojang's DataResult: the result of an encoding or a parse.
package com.mojang.serialization;

public final class DataResult<R> {
    private final R result;

    private DataResult(R result) {
        this.result = result;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result);
    }

    public R getOrThrow() {
        return result;
    }
}

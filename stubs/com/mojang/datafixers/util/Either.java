// Stand-in for DataFixerUpper's Either: one of two values, enough for alvemex.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public abstract class Either<L, R> {
    private Either() {}

    public abstract Optional<L> left();
    public abstract Optional<R> right();
    public abstract <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r);

    public static <L, R> Either<L, R> left(L value) { return new Side<>(Objects.requireNonNull(value), true); }
    public static <L, R> Either<L, R> right(R value) { return new Side<>(Objects.requireNonNull(value), false); }

    private static final class Side<L, R> extends Either<L, R> {
        private final Object value;
        private final boolean isLeft;
        Side(Object value, boolean isLeft) { this.value = value; this.isLeft = isLeft; }
        @SuppressWarnings("unchecked") public Optional<L> left() { return isLeft ? Optional.of((L) value) : Optional.empty(); }
        @SuppressWarnings("unchecked") public Optional<R> right() { return isLeft ? Optional.empty() : Optional.of((R) value); }
        @SuppressWarnings("unchecked") public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return isLeft ? l.apply((L) value) : r.apply((R) value); }
        @Override public boolean equals(Object o) { return o instanceof Side<?, ?> s && s.isLeft == isLeft && s.value.equals(value); }
        @Override public int hashCode() { return Objects.hash(isLeft, value); }
        @Override public String toString() { return (isLeft ? "Left[" : "Right[") + value + "]"; }
    }
}

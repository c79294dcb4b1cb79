/*
 * Orders values by their position in a fixed list and puts any value missing from the list after
 * all listed ones. The list is turned once into an immutable value-to-index map, and compare
 * subtracts the ranks. equals and hashCode depend only on that map.
 */
package com.garrovik.util;

import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.util.List;

public final class IndexOrdering<T> extends Ordering<T> implements Serializable {

    final com.google.common.collect.ImmutableMap<T, Integer> rankMap;

    public IndexOrdering(List<T> fixedOrdering) {
        this(buildIndexMap(fixedOrdering));
    }

    public IndexOrdering(com.google.common.collect.ImmutableMap<T, Integer> rankMap) {
        this.rankMap = rankMap;
    }

    @Override
    public int compare(T left, T right) {
        return rankOf(left) - rankOf(right);
    }

    private int rankOf(T value) {
        final Integer rank = rankMap.get(value);
        // A missing value ranks size + 100, for example 103 for a three-item list, so it sorts
        // last and ties with every other missing value.
        return rank == null ? rankMap.size() + 100 : rank;
    }

    private static <T> com.google.common.collect.ImmutableMap<T, Integer> buildIndexMap(List<T> valuesInOrder) {
        // A repeated value makes build throw IllegalArgumentException, so the list must hold
        // distinct items.
        com.google.common.collect.ImmutableMap.Builder builder = com.google.common.collect.ImmutableMap.builder();
        int ret = 0;
        for(T x : valuesInOrder) {
            builder.put(x,ret++);
        }
        return builder.build();
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof IndexOrdering) {
            IndexOrdering<?> that = (IndexOrdering<?> ) object;
            return this.rankMap.equals(that.rankMap);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return rankMap.hashCode();
    }

    @Override
    public String toString() {
        return "SafeExplicitOrdering(" + rankMap.keySet() + ")";
    }
}

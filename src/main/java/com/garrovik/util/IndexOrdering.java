package com.garrovik.util;

import com.google.a.b.cc;

import java.io.Serializable;
import java.util.List;

/**
 * Orders values by their position in a fixed list. Values not in the list sort after every listed
 * value and tie with each other.
 */
public final class IndexOrdering<T> extends cc<T> implements Serializable {

    final com.google.a.b.al<T, Integer> rankMap;

    public IndexOrdering(List<T> fixedOrdering) {
        this(buildIndexMap(fixedOrdering));
    }

    public IndexOrdering(com.google.a.b.al<T, Integer> rankMap) {
        this.rankMap = rankMap;
    }

    @Override
    public int compare(T left, T right) {
        // Subtraction cannot overflow: ranks are 0 to size - 1, or size + 100 for unknown values.
        return rankOf(left) - rankOf(right);
    }

    private int rankOf(T value) {
        final Integer rank = rankMap.get(value);
        // With [A, B, C], A ranks 0, C ranks 2, and any other value ranks 103.
        return rank == null ? rankMap.size() + 100 : rank;
    }

    private static <T> com.google.a.b.al<T, Integer> buildIndexMap(List<T> valuesInOrder) {
        com.google.a.b.am builder = com.google.a.b.al.f();
        int ret = 0;
        for(T x : valuesInOrder) {
            builder.a(x,ret++);
        }
        return builder.a();
    }

    @Override
    public boolean equals(Object object) {
        // Two orderings are equal exactly when their rank maps are equal; element types are not
        // compared.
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
        return "SafeExplicitOrdering(" + rankMap.b() + ")";
    }
}

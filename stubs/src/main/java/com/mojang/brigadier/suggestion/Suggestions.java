// Stand-in for Brigadier's Suggestions: the completions offered for a command line.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public static Suggestions merge(Collection<Suggestions> all) {
        List<Suggestion> merged = new ArrayList<>();
        for (Suggestions suggestions : all) {
            for (Suggestion suggestion : suggestions.list) {
                if (!merged.contains(suggestion)) {
                    merged.add(suggestion);
                }
            }
        }
        merged.sort(Comparator.comparing(Suggestion::text));
        return new Suggestions(merged);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}

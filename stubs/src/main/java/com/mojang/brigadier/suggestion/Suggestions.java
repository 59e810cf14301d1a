// Stand-in for Brigadier's Suggestions: what suggestion providers return (the completions are not kept).
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    public Suggestions(List<Suggestion> list) {
    }
}

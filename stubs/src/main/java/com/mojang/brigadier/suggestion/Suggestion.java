// Stand-in for Brigadier's Suggestion: one completion replacing the line from its start.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
}

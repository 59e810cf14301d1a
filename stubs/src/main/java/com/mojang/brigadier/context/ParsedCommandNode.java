// Stand-in for Brigadier's ParsedCommandNode: a node and the part of the line it read.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> node, int start, int end) {
}

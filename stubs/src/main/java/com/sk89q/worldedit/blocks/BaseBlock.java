/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.blocks;

public class BaseBlock {
}

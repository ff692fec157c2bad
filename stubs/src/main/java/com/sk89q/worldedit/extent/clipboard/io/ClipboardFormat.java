/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.extent.clipboard.io;

public interface ClipboardFormat {
}

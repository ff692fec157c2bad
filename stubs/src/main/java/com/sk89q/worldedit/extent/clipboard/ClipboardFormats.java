/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import java.io.File;

public final class ClipboardFormats {

    private ClipboardFormats() {
    }

    public static ClipboardFormat findByFile(File file) {
        // Only the extension is checked here; WorldEdit reads the file to detect its format.
        return file.getName().toLowerCase().endsWith(".schematic") ? ClipboardFormat.SCHEMATIC : null;
    }
}

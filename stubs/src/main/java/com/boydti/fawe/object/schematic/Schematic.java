/* Stand-in for FastAsyncWorldEdit, which no registry serves: only what this project names. */
package com.boydti.fawe.object.schematic;

import com.boydti.fawe.util.EditSessionBuilder;
import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.regions.AbstractRegion;
import com.sk89q.worldedit.world.World;
import java.io.File;
import java.io.IOException;

public class Schematic {
    private final Clipboard clipboard;

    public Schematic(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    // Copies the region's blocks out of its world.
    public Schematic(AbstractRegion region) {
        BlockArrayClipboard copy = new BlockArrayClipboard(region, region.getMinimumPoint());
        for (BlockVector position : region) copy.setBlock(position, region.getWorld().getBlock(position));
        this.clipboard = copy;
    }

    public Clipboard getClipboard() { return clipboard; }

    public void save(File file, ClipboardFormat format) throws IOException {
        format.save(clipboard, file);
    }

    /**
     * allowUndo is ignored in this stub, where no session keeps history, while FastAsyncWorldEdit
     * uses it to choose whether the paste can be undone.
     */
    public EditSession paste(World world, Vector to, boolean allowUndo, boolean pasteAir, AffineTransform transform) {
        EditSession session = world instanceof EditSession ? (EditSession) world : new EditSessionBuilder(world).build();
        for (BlockVector position : clipboard.getRegion()) {
            BaseBlock block = clipboard.getBlock(position);
            if (!pasteAir && block.getId() == 0) continue;
            Vector offset = position.subtract(clipboard.getOrigin());
            if (transform != null) offset = transform.apply(offset);
            session.setBlock(new BlockVector((int) Math.round(to.getX() + offset.getX()), (int) Math.round(to.getY() + offset.getY()), (int) Math.round(to.getZ() + offset.getZ())), block);
        }
        return session;
    }
}

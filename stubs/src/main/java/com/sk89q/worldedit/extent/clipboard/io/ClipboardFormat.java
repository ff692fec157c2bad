/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.extent.clipboard.io;

import com.boydti.fawe.object.schematic.Schematic;
import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.regions.CuboidRegion;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// The MCEdit schematic file: a gzipped NBT compound with the block ids and data of a cuboid.
public enum ClipboardFormat {
    SCHEMATIC;

    @SuppressWarnings("unchecked")
    public Schematic load(File file) throws IOException {
        Map<String, Object> tag;
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(file)))) {
            in.readByte();
            in.readUTF();
            tag = (Map<String, Object>) read(in, 10);
        }
        int width = number(tag, "Width"), height = number(tag, "Height"), length = number(tag, "Length");
        byte[] blocks = (byte[]) tag.get("Blocks"), data = (byte[]) tag.get("Data");
        Vector min = new Vector(number(tag, "WEOriginX"), number(tag, "WEOriginY"), number(tag, "WEOriginZ"));
        Vector offset = new Vector(number(tag, "WEOffsetX"), number(tag, "WEOffsetY"), number(tag, "WEOffsetZ"));
        BlockArrayClipboard clipboard = new BlockArrayClipboard(new CuboidRegion(min, min.add(new Vector(width - 1, height - 1, length - 1))), min.subtract(offset));
        for (int i = 0; i < blocks.length; i++) {
            Vector position = min.add(new Vector(i % width, i / (width * length), (i / width) % length));
            // Ids are read only from Blocks, so each is at most 255, and tile entity NBT is
            // skipped; WorldEdit also reads the AddBlocks array for higher ids and the
            // TileEntities list into the blocks.
            clipboard.setBlock(new BlockVector((int) position.getX(), (int) position.getY(), (int) position.getZ()), new BaseBlock(blocks[i] & 0xFF, data[i] & 0xF));
        }
        return new Schematic(clipboard);
    }

    public void save(Clipboard clipboard, File file) throws IOException {
        Vector min = clipboard.getRegion().getMinimumPoint(), max = clipboard.getRegion().getMaximumPoint();
        int width = (int) (max.getX() - min.getX()) + 1, height = (int) (max.getY() - min.getY()) + 1, length = (int) (max.getZ() - min.getZ()) + 1;
        byte[] blocks = new byte[width * height * length], data = new byte[blocks.length];
        for (BlockVector position : clipboard.getRegion()) {
            int index = ((int) (position.getY() - min.getY()) * length + (int) (position.getZ() - min.getZ())) * width + (int) (position.getX() - min.getX());
            BaseBlock block = clipboard.getBlock(position);
            // Ids above 255 lose their high bits in this cast, whereas WorldEdit's writer stores
            // those bits in an extra AddBlocks array.
            blocks[index] = (byte) block.getId();
            data[index] = (byte) block.getData();
        }
        Vector offset = min.subtract(clipboard.getOrigin());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
            out.writeByte(10);
            out.writeUTF("Schematic");
            String[] shorts = {"Width", "Height", "Length"};
            int[] sizes = {width, height, length};
            for (int i = 0; i < 3; i++) {
                out.writeByte(2);
                out.writeUTF(shorts[i]);
                out.writeShort(sizes[i]);
            }
            out.writeByte(8);
            out.writeUTF("Materials");
            out.writeUTF("Alpha");
            for (String name : new String[]{"Blocks", "Data"}) {
                byte[] bytes = name.equals("Blocks") ? blocks : data;
                out.writeByte(7);
                out.writeUTF(name);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            String[] ints = {"WEOriginX", "WEOriginY", "WEOriginZ", "WEOffsetX", "WEOffsetY", "WEOffsetZ"};
            double[] values = {min.getX(), min.getY(), min.getZ(), offset.getX(), offset.getY(), offset.getZ()};
            for (int i = 0; i < ints.length; i++) {
                out.writeByte(3);
                out.writeUTF(ints[i]);
                out.writeInt((int) values[i]);
            }
            // Both lists are written empty here, whereas WorldEdit fills Entities with the
            // clipboard's entities and TileEntities with the blocks' NBT.
            for (String name : new String[]{"Entities", "TileEntities"}) {
                out.writeByte(9);
                out.writeUTF(name);
                out.writeByte(10);
                out.writeInt(0);
            }
            out.writeByte(0);
        }
    }

    private static int number(Map<String, Object> tag, String key) {
        return ((Number) tag.getOrDefault(key, 0)).intValue();
    }

    private static Object read(DataInputStream in, int type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 7: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return bytes;
            }
            case 8: return in.readUTF();
            case 9: {
                int elementType = in.readByte(), size = in.readInt();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < size; i++) list.add(read(in, elementType));
                return list;
            }
            case 10: {
                Map<String, Object> compound = new HashMap<>();
                for (int tagType; (tagType = in.readByte()) != 0; ) {
                    String name = in.readUTF();
                    compound.put(name, read(in, tagType));
                }
                return compound;
            }
            case 11: {
                int[] array = new int[in.readInt()];
                for (int i = 0; i < array.length; i++) array[i] = in.readInt();
                return array;
            }
            case 12: {
                long[] array = new long[in.readInt()];
                for (int i = 0; i < array.length; i++) array[i] = in.readLong();
                return array;
            }
            default: throw new IOException("Unknown NBT tag " + type);
        }
    }
}

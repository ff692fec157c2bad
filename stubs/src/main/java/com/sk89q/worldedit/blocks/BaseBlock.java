/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.blocks;

import java.io.Serializable;

public class BaseBlock implements Serializable {
    private final int id;
    private final int data;

    public BaseBlock(int id, int data) {
        this.id = id;
        this.data = data;
    }

    public int getId() { return id; }
    public int getData() { return data; }

    @Override
    public boolean equals(Object obj) { return obj instanceof BaseBlock && ((BaseBlock) obj).id == id && ((BaseBlock) obj).data == data; }

    @Override
    public int hashCode() { return id << 4 | data; }
}

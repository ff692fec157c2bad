/* Stand-in for the NBT API plug-in, which no registry serves: only what this project names. */
package de.tr7zw.nbtapi;

public class NBTEntity {
}

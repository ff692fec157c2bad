/* Stand-in for FastAsyncWorldEdit, which no registry serves: only what this project names. */
package com.boydti.fawe.object.schematic;

public class Schematic {
}

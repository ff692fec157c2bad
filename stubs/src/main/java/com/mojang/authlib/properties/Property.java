/* Stand-in for the Minecraft authentication library, which no registry serves: only what this project names. */
package com.mojang.authlib.properties;

public class Property {
}

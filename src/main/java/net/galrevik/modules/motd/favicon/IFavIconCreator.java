package net.galrevik.modules.motd.favicon;

import java.awt.image.BufferedImage;

import net.galrevik.serverapi.Core;

public interface IFavIconCreator {

    /**
     * Returns a new creator each call; null for any environment other than BUNGEECORD.
     */
    static IFavIconCreator get() {
     return switch (Core.getInstance().getEnvironment()) {
            case BUNGEECORD -> new BungeeFaviconCreator();
            default -> null;
        };
    }

    /**
     * Returns Object so each platform can give its own favicon type.
     */
    Object create(BufferedImage image);

}

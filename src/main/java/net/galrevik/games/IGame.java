/*
 * Contract a game implements: load receives the GameAPI, plus register and unload hooks.
 */
package net.galrevik.games;

import net.galrevik.gameapi.GameAPI;

public interface IGame {

    void unload();

    void load(GameAPI gameAPI);

    void register();

}

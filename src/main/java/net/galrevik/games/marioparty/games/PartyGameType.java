/*
 * Links each party game kind to the PartyGame subclass that implements it, stored as a Class
 * object rather than an instance.
 */
package net.galrevik.games.marioparty.games;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.galrevik.games.marioparty.games.ampelrun.AmpelRun;
import net.galrevik.games.marioparty.games.color.ColorPartyGame;
import net.galrevik.games.marioparty.games.minecart.MineCart;
import net.galrevik.games.marioparty.games.tntrun.TNTRun;

@Getter
@AllArgsConstructor
public enum PartyGameType {
    TNTRUN(TNTRun.class),
    MINECART(MineCart.class),
    COLOR(ColorPartyGame.class),
    AMPEL_RUN(AmpelRun.class);

    private final Class<? extends PartyGame> clazz;
}

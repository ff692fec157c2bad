/*
 * States used by AmpelRun, each pairing a display name with a stained-glass and a wool material of
 * the same color, listed WHITE, GREEN, YELLOW, RED.
 */
package net.galrevik.games.marioparty.games.ampelrun;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.galrevik.xversions.XMaterial;

@Getter
@AllArgsConstructor
public enum AmpelState {
    WHITE("Weiß", XMaterial.WHITE_STAINED_GLASS, XMaterial.WHITE_WOOL),
    GREEN("Grün", XMaterial.LIME_STAINED_GLASS, XMaterial.LIME_WOOL),
    YELLOW("Gelb", XMaterial.YELLOW_STAINED_GLASS, XMaterial.YELLOW_WOOL),
    RED("Rot", XMaterial.RED_STAINED_GLASS, XMaterial.RED_WOOL);

    private final String name;
    private final XMaterial glass;
    private final XMaterial wool;
}

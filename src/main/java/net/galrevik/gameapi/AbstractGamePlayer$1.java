/*
 * Maps each StatisticsType constant's ordinal to a fixed case number (DEATHS 1, KILLS 2, WINS 3,
 * PLAYED 4) so a switch over the enum can branch on an int.
 */
package net.galrevik.gameapi;

import net.galrevik.serverapi.enums.StatisticsType;

class AbstractGamePlayer$1
{
    static final /* synthetic */ int[] $SwitchMap$net$galrevik$serverapi$enums$StatisticsType;
    
    static {
        // Sized to the enum's constant count; any constant not set below stays 0 and matches no
        // case.
        $SwitchMap$net$galrevik$serverapi$enums$StatisticsType = new int[StatisticsType.values().length];
        // Each slot is set in its own try, so a constant missing at run time only skips that slot
        // rather than failing the whole class.
        try {
            AbstractGamePlayer$1.$SwitchMap$net$galrevik$serverapi$enums$StatisticsType[StatisticsType.DEATHS.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            AbstractGamePlayer$1.$SwitchMap$net$galrevik$serverapi$enums$StatisticsType[StatisticsType.KILLS.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {
        }
        try {
            AbstractGamePlayer$1.$SwitchMap$net$galrevik$serverapi$enums$StatisticsType[StatisticsType.WINS.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {
        }
        try {
            AbstractGamePlayer$1.$SwitchMap$net$galrevik$serverapi$enums$StatisticsType[StatisticsType.PLAYED.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError4) {
        }
    }
}

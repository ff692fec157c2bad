package net.galrevik.modules.verification.discord.actions;
import net.galrevik.modules.IModuleAction;

public class VerificationAcceptRequestAction implements IModuleAction {
    private static int[] indexes;
    private static String[] strings;

    // Fills the string table; each slot position is read from the index table.
    private static void initStrings() {
        strings = new String[indexes[67]];
        strings[indexes[0]] = decodeLabel("", "");
        strings[indexes[1]] = decodeLabel("", "");
        strings[indexes[2]] = decodeLabel("", "");
        strings[indexes[3]] = decodeKey("", "");
        strings[indexes[4]] = decodeKey("", "");
        strings[indexes[5]] = decodeKey("", "");
        strings[indexes[6]] = decodeLabel("", "");
        strings[indexes[7]] = decodeKey("",
                "");
        strings[indexes[8]] = decodeKey("", "");
        strings[indexes[9]] = decodeKey("", "");
        strings[indexes[10]] = decodeMessage("", "");
        strings[indexes[11]] = decodeLabel("", "");
        strings[indexes[12]] = decodeMessage("", "");
        strings[indexes[13]] = decodeMessage("", "");
        strings[indexes[14]] = decodeMessage("", "");
        strings[indexes[15]] = decodeLabel("", "");
        strings[indexes[16]] = decodeLabel("", "");
        strings[indexes[19]] = decodeLabel("", "");
        strings[indexes[20]] = decodeMessage("", "");
        strings[indexes[21]] = decodeMessage("", "");
        strings[indexes[22]] = decodeLabel("", "");
        strings[indexes[24]] = decodeKey("",
                "");
        strings[indexes[25]] = decodeLabel("",
                "");
        strings[indexes[27]] = decodeKey("",
                "");
        strings[indexes[29]] = decodeKey("",
                "");
        strings[indexes[28]] = decodeKey("",
                "");
        strings[indexes[31]] = decodeMessage("",
                "");
        strings[indexes[32]] = decodeLabel("",
                "");
        strings[indexes[33]] = decodeMessage("",
                "");
        strings[indexes[35]] = decodeLabel("",
                "");
        strings[indexes[26]] = decodeMessage("",
                "");
        strings[indexes[38]] = decodeKey("",
                "");
        strings[indexes[39]] = decodeMessage("",
                "");
        strings[indexes[40]] = decodeMessage("",
                "");
        strings[indexes[41]] = decodeMessage("",
                "");
        strings[indexes[42]] = decodeLabel("",
                "");
        strings[indexes[43]] = decodeMessage("",
                "");
        strings[indexes[30]] = decodeKey("",
                "");
        strings[indexes[45]] = decodeKey("",
                "");
        strings[indexes[37]] = decodeKey("",
                "");
        strings[indexes[46]] = decodeKey("",
                "");
        strings[indexes[36]] = decodeLabel("",
                "");
        strings[indexes[47]] = decodeLabel("",
                "");
        strings[indexes[18]] = decodeKey("",
                "");
        strings[indexes[44]] = decodeKey("",
                "");
        strings[indexes[34]] = decodeKey("",
                "");
        strings[indexes[23]] = decodeKey("",
                "");
        strings[indexes[48]] = decodeKey("",
                "");
        strings[indexes[49]] = decodeKey("",
                "");
        strings[indexes[50]] = decodeLabel("",
                "");
        strings[indexes[51]] = decodeLabel("",
                "");
        strings[indexes[52]] = decodeMessage("",
                "");
        strings[indexes[53]] = decodeKey("",
                "");
        strings[indexes[54]] = decodeLabel("",
                "");
        strings[indexes[55]] = decodeKey("",
                "");
        strings[indexes[56]] = decodeLabel("",
                "");
        strings[indexes[57]] = decodeKey("",
                "");
        strings[indexes[58]] = decodeKey("",
                "");
        strings[indexes[59]] = decodeLabel("",
                "");
        strings[indexes[17]] = decodeKey("",
                "");
        strings[indexes[60]] = decodeLabel("",
                "");
        strings[indexes[61]] = decodeMessage("",
                "");
        strings[indexes[62]] = decodeKey("",
                "");
        strings[indexes[63]] = decodeLabel("",
                "");
        strings[indexes[64]] = decodeLabel("",
                "");
        strings[indexes[65]] = decodeKey("",
                "");
        strings[indexes[66]] = decodeLabel("",
                "");
    }
}

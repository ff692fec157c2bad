package net.galrevik.modules.clan.model;

public class Clan {

    private static int[] indices;
    private static String[] constants;

    // Fills the string table, placing each decoded entry at the slot given by the index array.
    private static void initConstants() {
        constants = new String[indices[78]];
        constants[indices[1]] = decodeBeta("", "");
        constants[indices[0]] = decodeBeta("", "");
        constants[indices[3]] = decodeGamma("", "");
        constants[indices[2]] = decodeGamma("", "");
        constants[indices[4]] = decodeGamma("", "");
        constants[indices[5]] = decodeGamma("", "");
        constants[indices[13]] = decodeBeta("", "");
        constants[indices[14]] = decodeGamma("", "");
        constants[indices[16]] = decodeGamma("", "");
        constants[indices[18]] = decodeAlpha("", "");
        constants[indices[20]] = decodeAlpha("", "");
        constants[indices[15]] = decodeAlpha("", "");
        constants[indices[23]] = decodeAlpha("", "");
        constants[indices[25]] = decodeAlpha("", "");
        constants[indices[27]] = decodeGamma("", "");
        constants[indices[29]] = decodeAlpha("", "");
        constants[indices[30]] = decodeGamma("", "");
        constants[indices[32]] = decodeGamma("", "");
        constants[indices[11]] = decodeGamma("", "");
        constants[indices[26]] = decodeBeta("", "");
        constants[indices[36]] = decodeBeta("", "");
        constants[indices[33]] = decodeGamma("", "");
        constants[indices[38]] = decodeBeta("", "");
        constants[indices[40]] = decodeGamma("", "");
        constants[indices[41]] = decodeGamma("", "");
        constants[indices[43]] = decodeGamma("", "");
        constants[indices[45]] = decodeAlpha("", "");
        constants[indices[35]] = decodeGamma("", "");
        constants[indices[24]] = decodeBeta("", "");
        constants[indices[48]] = decodeBeta("", "");
        constants[indices[50]] = decodeAlpha("", "");
        constants[indices[46]] = decodeBeta("", "");
        constants[indices[22]] = decodeBeta("", "");
        constants[indices[52]] = decodeBeta("", "");
        constants[indices[19]] = decodeAlpha("", "");
        constants[indices[10]] = decodeBeta("", "");
        constants[indices[55]] = decodeBeta("", "");
        constants[indices[49]] = decodeGamma("", "");
        constants[indices[57]] = decodeGamma("", "");
        constants[indices[58]] = decodeGamma("", "");
        constants[indices[59]] = decodeBeta("", "");
        constants[indices[60]] = decodeGamma("", "");
        constants[indices[21]] = decodeGamma("", "");
        constants[indices[61]] = decodeBeta("", "");
        constants[indices[63]] = decodeGamma("", "");
        constants[indices[64]] = decodeGamma("", "");
        constants[indices[42]] = decodeAlpha("", "");
        constants[indices[31]] = decodeGamma("", "");
        constants[indices[67]] = decodeAlpha("", "");
        constants[indices[66]] = decodeAlpha("", "");
        constants[indices[68]] = decodeAlpha("", "");
        constants[indices[9]] = decodeAlpha("", "");
        constants[indices[69]] = decodeAlpha("", "");
        constants[indices[71]] = decodeAlpha("", "");
        constants[indices[53]] = decodeGamma("", "");
        constants[indices[47]] = decodeGamma("", "");
        constants[indices[44]] = decodeGamma("", "");
        constants[indices[34]] = decodeAlpha("", "");
        constants[indices[72]] = decodeAlpha("", "");
        constants[indices[70]] = decodeBeta("", "");
        constants[indices[37]] = decodeGamma("", "");
        constants[indices[17]] = decodeAlpha("", "");
        constants[indices[74]] = decodeBeta("", "");
        constants[indices[65]] = decodeAlpha("", "");
        constants[indices[7]] = decodeGamma("", "");
        constants[indices[28]] = decodeGamma("", "");
        constants[indices[62]] = decodeBeta("", "");
        constants[indices[73]] = decodeGamma("", "");
        constants[indices[54]] = decodeBeta("", "");
        constants[indices[77]] = decodeBeta("", "");
        constants[indices[56]] = decodeAlpha("", "");
        constants[indices[12]] = decodeAlpha("", "");
        constants[indices[51]] = decodeGamma("", "");
        constants[indices[8]] = decodeGamma("", "");
        constants[indices[75]] = decodeAlpha("", "");
        constants[indices[76]] = decodeGamma("", "");
        constants[indices[39]] = decodeAlpha("", "");
        constants[indices[6]] = decodeGamma("", "");
    }

}

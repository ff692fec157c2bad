package net.galrevik.modules.verification.discord.actions;
import net.dv8tion.jda.api.entities.User;
import net.galrevik.modules.IModuleAction;

public class VerificationAcceptRequestAction implements IModuleAction {

    /**
     * Stays null until initConstants runs, so any read of an entry before then throws
     * NullPointerException.
     */
    private static int[] constants;

    // Fills the integer lookup table.
    private static void initConstants() {
        // The array has room for indexes 0 to 67, and each one is assigned exactly once below;
        // calling this again replaces the whole array rather than updating it.
        VerificationAcceptRequestAction.constants = new int[68];
        // In Java, & binds tighter than ^, so the bracketed XOR groups are evaluated first, then
        // combined with &, and that result is XORed with the leading zeros.
        VerificationAcceptRequestAction.constants[0] = 0 ^ 0 ^ (6 ^ 1) & (85 ^ 32 ^ (122 ^ 104) ^ -" ".length());
        // The string literals count only for their length, so changing the number of spaces
        // changes the stored value.
        VerificationAcceptRequestAction.constants[1] = " ".length();
        VerificationAcceptRequestAction.constants[2] = "  ".length();
        VerificationAcceptRequestAction.constants[3] = "   ".length();
        VerificationAcceptRequestAction.constants[4] = 3 ^ 33 ^ (70 ^ 96);
        VerificationAcceptRequestAction.constants[5] = 178 ^ 183;
        VerificationAcceptRequestAction.constants[6] = 45 ^ 43;
        VerificationAcceptRequestAction.constants[7] = 12 ^ 44 ^ (15 ^ 40);
        VerificationAcceptRequestAction.constants[8] = 21 ^ 55 ^ (135 ^ 173);
        VerificationAcceptRequestAction.constants[9] = 173 ^ 148 ^ (135 ^ 183);
        VerificationAcceptRequestAction.constants[10] = 148 ^ 169 ^ (48 ^ 7);
        VerificationAcceptRequestAction.constants[11] = 65 ^ 74;
        VerificationAcceptRequestAction.constants[12] = 6 ^ 10;
        VerificationAcceptRequestAction.constants[13] = 244 ^ 198 ^ (53 ^ 10);
        VerificationAcceptRequestAction.constants[14] = 65 ^ 79;
        VerificationAcceptRequestAction.constants[15] = 101 ^ 106;
        VerificationAcceptRequestAction.constants[16] = 8 ^ 102 ^ (241 ^ 143);
        VerificationAcceptRequestAction.constants[17] = 54 ^ 127 ^ (96 ^ 18);
        VerificationAcceptRequestAction.constants[18] = "   ".length() ^ (110 ^ 70);
        VerificationAcceptRequestAction.constants[19] = 114 ^ 74 ^ (38 ^ 15);
        VerificationAcceptRequestAction.constants[20] = 171 ^ 185;
        VerificationAcceptRequestAction.constants[21] = 145 ^ 130;
        VerificationAcceptRequestAction.constants[22] = 94 ^ 74;
        // Here + and - bind tighter than ^, so each side's sum is computed in full before the two
        // sums are XORed. Adding brackets around a single term would change the result.
        VerificationAcceptRequestAction.constants[23] = 68 + 164 - 206 + 155 ^ 84 + 15 - -56 + 0;
        VerificationAcceptRequestAction.constants[24] = 160 + 62 - 73 + 33 ^ 49 + 80 - 72 + 106;
        VerificationAcceptRequestAction.constants[25] = 177 ^ 172 ^ (53 ^ 62);
        VerificationAcceptRequestAction.constants[26] = 87 + 63 - 101 + 142 ^ 0 + 46 - -53 + 62;
        VerificationAcceptRequestAction.constants[27] = 35 ^ 52;
        VerificationAcceptRequestAction.constants[28] = 71 ^ 126 ^ (135 ^ 167);
        VerificationAcceptRequestAction.constants[29] = 124 ^ 100;
        VerificationAcceptRequestAction.constants[30] = 188 ^ 153;
        VerificationAcceptRequestAction.constants[31] = "   ".length() ^ (88 ^ 65);
        VerificationAcceptRequestAction.constants[32] = 135 + 25 - 44 + 50 ^ 52 + 132 - 113 + 118;
        VerificationAcceptRequestAction.constants[33] = 165 ^ 185;
        VerificationAcceptRequestAction.constants[34] = 113 ^ 92;
        VerificationAcceptRequestAction.constants[35] = 73 + 105 - 65 + 46 ^ 117 + 50 - 133 + 96;
        VerificationAcceptRequestAction.constants[36] = 140 ^ 165;
        VerificationAcceptRequestAction.constants[37] = 185 ^ 158;
        VerificationAcceptRequestAction.constants[38] = 149 ^ 138;
        VerificationAcceptRequestAction.constants[39] = 37 ^ 5;
        VerificationAcceptRequestAction.constants[40] = 25 ^ 56;
        VerificationAcceptRequestAction.constants[41] = 160 ^ 130;
        VerificationAcceptRequestAction.constants[42] = 69 ^ 102;
        VerificationAcceptRequestAction.constants[43] = 44 + 112 - 68 + 138 ^ 156 + 3 - 82 + 121;
        VerificationAcceptRequestAction.constants[44] = 79 ^ 99;
        VerificationAcceptRequestAction.constants[45] = 138 ^ 172;
        VerificationAcceptRequestAction.constants[46] = 240 ^ 161 ^ (194 ^ 187);
        VerificationAcceptRequestAction.constants[47] = 81 ^ 123;
        VerificationAcceptRequestAction.constants[48] = 7 + 8 - -9 + 104 ^ 142 + 97 - 132 + 68;
        VerificationAcceptRequestAction.constants[49] = 67 ^ 115;
        VerificationAcceptRequestAction.constants[50] = 81 ^ 96;
        VerificationAcceptRequestAction.constants[51] = 32 ^ 18;
        VerificationAcceptRequestAction.constants[52] = 247 ^ 196;
        VerificationAcceptRequestAction.constants[53] = 151 ^ 163;
        VerificationAcceptRequestAction.constants[54] = 190 + 77 - 241 + 215 ^ 24 + 81 - -17 + 74;
        VerificationAcceptRequestAction.constants[55] = 241 ^ 199;
        VerificationAcceptRequestAction.constants[56] = 158 ^ 135 ^ (174 ^ 128);
        VerificationAcceptRequestAction.constants[57] = 14 ^ 54;
        VerificationAcceptRequestAction.constants[58] = 42 + 55 - 8 + 61 ^ 85 + 163 - 100 + 27;
        VerificationAcceptRequestAction.constants[59] = 133 ^ 191;
        VerificationAcceptRequestAction.constants[60] = 96 ^ 92;
        VerificationAcceptRequestAction.constants[61] = 90 ^ 39 ^ (106 ^ 42);
        VerificationAcceptRequestAction.constants[62] = 165 ^ 155;
        VerificationAcceptRequestAction.constants[63] = 2 ^ 32 ^ (185 ^ 164);
        VerificationAcceptRequestAction.constants[64] = 72 ^ 8;
        VerificationAcceptRequestAction.constants[65] = 89 ^ 24;
        VerificationAcceptRequestAction.constants[66] = 11 ^ 73;
        VerificationAcceptRequestAction.constants[67] = 79 ^ 12;
    }

    /**
     * Defined by this class directly rather than through the IModuleAction interface shown here.
     */
    public User getUser() {
            // Passes this action to resolveUser, which does the actual lookup.
            return resolveUser(this);
    }
}

/*
 * Listens for player movement and passes every move event to the registered listeners. For moves
 * of at least 0.1 blocks, it checks whether a player who is not in spectator mode stands in a
 * block whose material name contains one of an allowed list, and lifts the player one block after
 * repeated misses. It then fans the event out a second time to delayed-move listeners, gated by a
 * per-player delayed action task. A static initializer fills the integer table, then the string
 * table, then the allowed list at class load, and every later lookup reads these shared arrays by
 * index.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.GameMode;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerMoveEvent;

public class PlayerMoveEventHandler extends BukkitEventHandler<PlayerMoveEvent> {

    /**
     * Shared string table, written only by initStrings during class initialization and read
     * afterwards by handleEvent, isBlocked and the static block. A decoder that fails leaves a
     * null in its slot.
     */
    private static String[] decodedStrings;
    /**
     * Integer table used as array indices, sizes and parameters throughout the class. It must be
     * filled before anything else reads it, which the static block ensures by calling
     * initConstants first.
     */
    private static int[] constants;

    private static void initConstants() {
        // Sized 85 so that indices 0 to 84 are valid. For the plainly readable entries,
        // constants[0] is 1, constants[1] is 3 and constants[3] is 2, each being the length of a
        // space string.
        constants = new int[85];
        constants[0] = " ".length();
        constants[1] = "   ".length();
        // Both XOR halves equal 0x2b, so the value ANDed with its own complement gives 0. The code
        // relies on this entry as index 0, as the failed-move reset value, and as a false result
        // in isBlocked.
        constants[2] = (0x5d ^ 0x76) & ~(0x2a ^ 1);
        constants[3] = "  ".length();
        constants[4] = 0x10 ^ 0x41;
        constants[5] = 9 ^ 0xd;
        constants[6] = 0x60 ^ 0x65;
        constants[7] = 0x6f ^ 0x37 ^ (0xfc ^ 0xa2);
        constants[8] = 103 + 49 - 93 + 71 ^ 94 + 39 - 94 + 94;
        constants[9] = 136 + 46 - 73 + 37 ^ 134 + 78 - 119 + 61;
        constants[10] = 0x61 ^ 0x68;
        constants[11] = 0xb4 ^ 0xbe;
        constants[12] = 0x96 ^ 0x98 ^ (8 ^ 0xd);
        constants[13] = 0x8f ^ 0x83;
        constants[14] = 0x54 ^ 0x59;
        constants[15] = 0x1e ^ 0x10;
        constants[16] = 6 ^ 1 ^ (0x7c ^ 0x74);
        constants[17] = 0x5c ^ 0x43 ^ (0x82 ^ 0x8d);
        constants[18] = 0x60 ^ 4 ^ (0xc8 ^ 0xbd);
        constants[19] = 0x5d ^ 0x4f;
        constants[20] = 0xfa ^ 0xbb ^ (0x23 ^ 0x71);
        constants[21] = 0x65 ^ 0x30 ^ (0x66 ^ 0x27);
        constants[22] = 0x16 ^ 0x13 ^ (0xa9 ^ 0xb9);
        constants[23] = " ".length() ^ (0x91 ^ 0x86);
        constants[24] = 98 + 148 - 153 + 67 ^ 168 + 178 - 205 + 42;
        constants[25] = 0xfb ^ 0x8d ^ (0x44 ^ 0x2a);
        constants[26] = 0x35 ^ 0x2c;
        constants[27] = 0xa2 ^ 0xb8;
        constants[28] = 0x20 ^ 0x3b;
        constants[29] = 0x5f ^ 0x43;
        constants[30] = 0x59 ^ 0x44;
        constants[31] = 0x9f ^ 0x81;
        constants[32] = 0x77 ^ 0x5b ^ (0x32 ^ 1);
        constants[33] = 0xff ^ 0x86 ^ (0x52 ^ 0xb);
        constants[34] = 0xa6 ^ 0x87;
        constants[35] = 90 + 116 - 193 + 159 ^ 47 + 106 - 33 + 22;
        constants[36] = 101 + 4 - 89 + 157 ^ 102 + 128 - 124 + 36;
        constants[37] = 0x64 ^ 0x40;
        constants[38] = 0x59 ^ 0x7c;
        constants[39] = 0xe6 ^ 0xc0;
        constants[40] = 0x79 ^ 0x5e;
        constants[41] = 0x7d ^ 0x55;
        constants[42] = 107 + 56 - 162 + 156 ^ 133 + 88 - 84 + 43;
        constants[43] = 0x7a ^ 0x50;
        constants[44] = 0xad ^ 0x86;
        constants[45] = 0x2e ^ 0x5f ^ (0x5e ^ 3);
        constants[46] = 46 + 130 - 112 + 80 ^ 70 + 133 - 152 + 138;
        constants[47] = 0x5c ^ 0x1e ^ (0x7e ^ 0x12);
        constants[48] = 0xa1 ^ 0x8e;
        constants[49] = 0xa8 ^ 0xb3 ^ (0x81 ^ 0xaa);
        constants[50] = 0xe ^ 0x3f;
        constants[51] = 0xb8 ^ 0x8a;
        constants[52] = 7 ^ 0x34;
        constants[53] = 0x1e ^ 0x2a;
        constants[54] = 0x8a ^ 0x81 ^ (0x1c ^ 0x22);
        constants[55] = 0x5c ^ 6 ^ (0x10 ^ 0x7c);
        constants[56] = 0x74 ^ 0x4f ^ (0xca ^ 0xc6);
        constants[57] = 0x5b ^ 0x63;
        constants[58] = 0x27 ^ 0x4c ^ (0x3b ^ 0x69);
        constants[59] = 0x2b ^ 0x71 ^ (0xf9 ^ 0x99);
        constants[60] = 0x86 ^ 0xbd;
        constants[61] = 0xa5 ^ 0x8f ^ (0x72 ^ 0x64);
        constants[62] = 0x25 ^ 0x18;
        constants[63] = 13 + 4 - -21 + 103 ^ 21 + 174 - 19 + 3;
        constants[64] = 0xfb ^ 0xc4;
        constants[65] = 0x8e ^ 0xbe ^ (0x6f ^ 0x1f);
        constants[66] = 0xf7 ^ 0xa6 ^ (0x98 ^ 0x88);
        constants[67] = 0x68 ^ 0x2a;
        constants[68] = 102 + 152 - 164 + 114 ^ 133 + 106 - 173 + 77;
        constants[69] = 58 + 128 - 1 + 64 ^ 137 + 30 - 63 + 85;
        constants[70] = 0x74 ^ 0x18 ^ (5 ^ 0x2c);
        constants[71] = 0x21 ^ 0x67;
        constants[72] = 0x76 ^ 0x41 ^ (0xd8 ^ 0xa8);
        constants[73] = 0x44 ^ 0xc;
        constants[74] = 0x7a ^ 0x33;
        constants[75] = 0 ^ 0x4a;
        constants[76] = 0x24 ^ 0x6f;
        constants[77] = 189 + 95 - 94 + 36 ^ 116 + 66 - 87 + 79;
        constants[78] = 0x4a ^ 7;
        constants[79] = 0x20 ^ 0x74 ^ (0x34 ^ 0x2e);
        constants[80] = 0x6c ^ 0x23;
        constants[81] = 0xf3 ^ 0xa3;
        constants[82] = 0x90 ^ 0xc2;
        constants[83] = 0xc1 ^ 0x92;
        constants[84] = 0x2a ^ 0x7e;
    }

    /**
     * Runs on every PlayerMoveEvent, including head-rotation-only moves. Plain move listeners fire
     * before any filtering. The distance cut-off, the block check and the delay gate then decide
     * whether the delayed-move listeners fire as well.
     */
    @Override
    @EventHandler
    public void handleEvent(PlayerMoveEvent event) {
        // Looks up the API wrapper by the player's UUID. Both listener callbacks and the block
        // check use this same object, so the failed-move counter persists across events for that
        // player.
        BukkitAPIPlayer bukkitPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());

        // Fires for every move, however small, and before the spectator and block logic, so these
        // listeners see events that are later cut short.
        Core.getInstance().bukkit().getListenerProvider().iterator(
                listener -> listener.onPlayerMove(bukkitPlayer, event));

        // compare returns -1 only when the distance is below 0.1. For example, a move of 0.05
        // gives -1 and the method returns, while exactly 0.1 gives 0 and processing continues.
        // Rotation-only moves have a distance of 0 and stop here.
        if (isNegative(compare(event.getFrom().distance(event.getTo()), 0.1))) return;

        // notSame compares references, which is correct for enum constants because each exists
        // once. Spectators skip the block check and the teleport entirely.
        if (notSame(event.getPlayer().getGameMode(), GameMode.SPECTATOR)) {
            boolean isBlocked = this.isBlocked(bukkitPlayer);
            if (isBlocked) {
                // constants[0] is 1, so each blocked move adds one to the counter. The counter is
                // reset only on the next line, so blocked moves accumulate even when allowed moves
                // fall between them.
                bukkitPlayer.setFailedMove(bukkitPlayer.getFailedMove() + constants[0]);
                // The threshold constants[1] is 3, so the counter has to reach 4 to trigger.
                // Starting from 0, the fourth blocked move makes 4 > 3 true, resets the counter to
                // 0 and lifts the player.
                if (isGreater(bukkitPlayer.getFailedMove(), constants[1])) {
                    bukkitPlayer.setFailedMove(constants[2]);
                    // Teleports to the current location raised by one block on the Y axis, keeping
                    // X, Z and the view direction.
                    event.getPlayer().teleport(event.getPlayer().getLocation().add(0, 1, 0));
                }
            }
        }

        // If the task stored under string-table entry 0 reports blocked, the method returns before
        // the delayed listeners run. The block check above has already happened by then.
        if (bukkitPlayer.getDelayedActionTask(decodedStrings[constants[2]]).isBlocked()) return;
        // Marks use of the task under string-table entry 1 with an argument of 5, which is a
        // different table entry from the one checked above.
        bukkitPlayer.getDelayedActionTask(decodedStrings[constants[0]]).use(5L);

        // Reached only for moves that passed the distance cut-off and the delay gate, so these
        // listeners receive fewer events than the onPlayerMove listeners.
        Core.getInstance().bukkit().getListenerProvider().iterator(
                listener -> listener.onPlayerDelayedMove(bukkitPlayer, event));
    }

    /**
     * Fixed-size list view over the array built in the static block. add and remove throw
     * UnsupportedOperationException, and isBlocked reads it on every qualifying move.
     */
    private static final List<String> moveAllowed;

    // Fills the string table; each entry is decoded with one of the three decoders below
    private static void initStrings() {
        // Every constants value used as an index below must be smaller than constants[84].
        // Otherwise class initialization fails with an ExceptionInInitializerError and the handler
        // cannot load.
        decodedStrings = new String[constants[84]];
        // Each slot is chosen by a constants entry rather than a literal, so reordering or
        // resizing the integer table moves strings between slots.
        decodedStrings[constants[2]] = cipherDecrypt("", "");
        decodedStrings[constants[0]] = cipherDecrypt("", "");
        decodedStrings[constants[3]] = xorDecrypt("", "");
        decodedStrings[constants[1]] = cipherDecrypt("", "");
        decodedStrings[constants[5]] = cipherDecrypt("", "");
        decodedStrings[constants[6]] = xorDecrypt("", "");
        decodedStrings[constants[7]] = desDecrypt("", "");
        decodedStrings[constants[8]] = cipherDecrypt("", "");
        decodedStrings[constants[9]] = xorDecrypt("", "");
        decodedStrings[constants[10]] = cipherDecrypt("", "");
        decodedStrings[constants[11]] = cipherDecrypt("", "");
        decodedStrings[constants[12]] = desDecrypt("", "");
        decodedStrings[constants[13]] = xorDecrypt("", "");
        decodedStrings[constants[14]] = cipherDecrypt("", "");
        decodedStrings[constants[15]] = desDecrypt("", "");
        decodedStrings[constants[16]] = cipherDecrypt("", "");
        decodedStrings[constants[17]] = cipherDecrypt("", "");
        decodedStrings[constants[18]] = xorDecrypt("", "");
        decodedStrings[constants[19]] = xorDecrypt("", "");
        decodedStrings[constants[20]] = xorDecrypt("", "");
        decodedStrings[constants[21]] = desDecrypt("", "");
        decodedStrings[constants[22]] = xorDecrypt("", "");
        decodedStrings[constants[23]] = xorDecrypt("", "");
        decodedStrings[constants[24]] = cipherDecrypt("", "");
        decodedStrings[constants[25]] = cipherDecrypt("", "");
        decodedStrings[constants[26]] = desDecrypt("", "");
        decodedStrings[constants[27]] = desDecrypt("", "");
        decodedStrings[constants[28]] = cipherDecrypt("", "");
        decodedStrings[constants[29]] = desDecrypt("", "");
        decodedStrings[constants[30]] = desDecrypt("", "");
        decodedStrings[constants[31]] = xorDecrypt("", "");
        decodedStrings[constants[32]] = desDecrypt("", "");
        decodedStrings[constants[33]] = cipherDecrypt("", "");
        decodedStrings[constants[34]] = cipherDecrypt("", "");
        decodedStrings[constants[35]] = xorDecrypt("", "");
        decodedStrings[constants[36]] = xorDecrypt("", "");
        decodedStrings[constants[37]] = cipherDecrypt("", "");
        decodedStrings[constants[38]] = cipherDecrypt("", "");
        decodedStrings[constants[39]] = desDecrypt("", "");
        decodedStrings[constants[40]] = desDecrypt("", "");
        decodedStrings[constants[41]] = xorDecrypt("", "");
        decodedStrings[constants[42]] = xorDecrypt("", "");
        decodedStrings[constants[43]] = xorDecrypt("", "");
        decodedStrings[constants[44]] = cipherDecrypt("", "");
        decodedStrings[constants[45]] = desDecrypt("", "");
        decodedStrings[constants[46]] = desDecrypt("", "");
        decodedStrings[constants[47]] = xorDecrypt("", "");
        decodedStrings[constants[48]] = cipherDecrypt("", "");
        decodedStrings[constants[49]] = cipherDecrypt("", "");
        decodedStrings[constants[50]] = cipherDecrypt("", "");
        decodedStrings[constants[51]] = xorDecrypt("", "");
        decodedStrings[constants[52]] = xorDecrypt("", "");
        decodedStrings[constants[53]] = desDecrypt("", "");
        decodedStrings[constants[54]] = xorDecrypt("", "");
        decodedStrings[constants[55]] = desDecrypt("", "");
        decodedStrings[constants[56]] = desDecrypt("", "");
        decodedStrings[constants[57]] = cipherDecrypt("", "");
        decodedStrings[constants[58]] = desDecrypt("", "");
        decodedStrings[constants[59]] = xorDecrypt("", "");
        decodedStrings[constants[60]] = xorDecrypt("", "");
        decodedStrings[constants[61]] = xorDecrypt("", "");
        decodedStrings[constants[62]] = cipherDecrypt("", "");
        decodedStrings[constants[63]] = desDecrypt("", "");
        decodedStrings[constants[64]] = desDecrypt("", "");
        decodedStrings[constants[65]] = desDecrypt("", "");
        decodedStrings[constants[66]] = xorDecrypt("", "");
        decodedStrings[constants[67]] = desDecrypt("", "");
        decodedStrings[constants[68]] = cipherDecrypt("", "");
        decodedStrings[constants[69]] = desDecrypt("", "");
        decodedStrings[constants[70]] = cipherDecrypt("", "");
        decodedStrings[constants[71]] = xorDecrypt("", "");
        decodedStrings[constants[72]] = xorDecrypt("", "");
        decodedStrings[constants[73]] = desDecrypt("", "");
        decodedStrings[constants[74]] = cipherDecrypt("", "");
        decodedStrings[constants[75]] = cipherDecrypt("", "");
        decodedStrings[constants[76]] = desDecrypt("", "");
        decodedStrings[constants[77]] = desDecrypt("", "");
        decodedStrings[constants[78]] = cipherDecrypt("", "");
        decodedStrings[constants[79]] = cipherDecrypt("", "");
        decodedStrings[constants[80]] = cipherDecrypt("", "");
        decodedStrings[constants[81]] = cipherDecrypt("", "");
        decodedStrings[constants[4]] = xorDecrypt("", "");
        decodedStrings[constants[82]] = desDecrypt("", "");
        decodedStrings[constants[83]] = xorDecrypt("", "");
    }

    // A player is blocked unless the block type at his location matches one of the allowed names
    private boolean isBlocked(final BukkitAPIPlayer player) {
        // Uses the material enum name of the block at the player's feet position, for example a
        // name like STONE_SLAB. The comparison below is case sensitive against this upper-case
        // name.
        String blockName = player.getPlayer().getLocation().getBlock().getType().name();
        final Iterator<String> iterator = moveAllowed.iterator();
        while (iterator.hasNext()) {
            final String allowed = iterator.next();
            // This is a substring match, not equality, so an allowed entry matches every material
            // whose name contains it. An entry containing SLAB, for example, would match
            // STONE_SLAB and OAK_SLAB. A null entry would make contains throw a
            // NullPointerException.
            if (blockName.contains(allowed)) {
                // Returns false, since constants[2] is 0, on the first allowed name found. The
                // rest of the list is not scanned.
                return constants[2] != 0;
            }
            if (null != null) {
                return ((151 + 112 - 251 + 151 ^ 167 + 101 - 168 + 68)
                        & (97 + 78 - 62 + 54 ^ 57 + 79 - 90 + 126 ^ -" ".length())) != 0;
            }
        }
        // Runs only when no allowed name matched, so the debug message always reports the block
        // that caused the miss.
        if (player.isMoveDebug()) {
            // Prefixes the material name with string-table entry 2 and sends it to that player
            // only.
            player.sendMessage(decodedStrings[constants[3]] + blockName);
        }
        // Returns true, since constants[0] is 1, meaning no allowed name was found. An empty list
        // would therefore block every non-spectator move.
        return constants[0] != 0;
    }

    /**
     * Reference inequality. It is suitable for enums and singletons but not for values that need
     * equals.
     */
    private static boolean notSame(final Object first, final Object second) {
        return first != second;
    }

    private static boolean isNegative(final int value) {
        return value < 0;
    }

    /**
     * Three-way comparison returning -1, 0 or 1. If either argument is NaN, neither < nor ==
     * holds, so the result is 1 and the caller treats the move as large enough.
     */
    private static int compare(final double first, final double second) {
        return first < second ? -1 : first == second ? 0 : 1;
    }

    private static String desDecrypt(final String encoded, final String key) {
        try {
            // Hashes the UTF-8 key bytes and keeps the first constants[9] bytes as the DES key.
            // Arrays.copyOf pads with zeros if the digest is shorter. DES rejects a key of the
            // wrong length at init, which lands in the catch below.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            // With the standard JDK providers, the bare name DES uses ECB mode with PKCS5 padding,
            // so encrypted data must have been produced with the same defaults.
            final Cipher cipher = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], keySpec);
            // The input is Base64 text decoded to raw bytes, decrypted, and the plaintext bytes
            // read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Any failure, including a bad algorithm name, wrong key or malformed Base64, prints
            // the trace and yields null. initStrings stores that null without checking it.
            exception.printStackTrace();
            return null;
        }
    }

    private static String cipherDecrypt(final String encoded, final String key) {
        try {
            // Unlike desDecrypt, the whole digest is the key with no truncation. The key algorithm
            // and transformation come from the literals passed here.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // Also opens the cipher in decrypt mode, since constants[3] is 2.
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // On failure this returns null like desDecrypt, so the string table can hold nulls
            // from either decoder.
            return null;
        }
    }

    // Base64-decodes the input, then XORs it with the key repeated
    private static String xorDecrypt(String encoded, final String key) {
        // The Base64 bytes become text as UTF-8 before the XOR. Byte sequences that are not valid
        // UTF-8 turn into replacement characters and cannot be recovered.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // Key position starts at 0, since constants[2] is 0, and keeps advancing in step with the
        // input position.
        int keyIndex = constants[2];
        final char[] chars = encoded.toCharArray();
        final int length = chars.length;
        int i = constants[2];
        while (isLess(i, length)) {
            final char c = chars[i];
            // The key wraps by modulo. With key ab, positions 0, 2 and 4 use a and positions 1 and
            // 3 use b. XOR is its own inverse, so A (0x41) with a (0x61) gives a space (0x20). The
            // key must be non-empty whenever there is input, or the modulo divides by zero.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
            if (("  ".length() & ~"  ".length()) > ((0x5e ^ 0xa) & ~(0xc ^ 0x58))) {
                return null;
            }
        }
        return String.valueOf(builder);
    }

    private static boolean isGreater(final int first, final int second) {
        return first > second;
    }

    /**
     * Strict less-than, so the loop stops after the final index, length minus one.
     */
    private static boolean isLess(final int first, final int second) {
        return first < second;
    }

    static {
        // Order matters: initStrings and the code below index through constants, and the decoders
        // read constants[2], constants[3] and constants[9], so the integer table must be built
        // first.
        initConstants();
        initStrings();
        // constants[4] sets the list size. Every constants value used as an index below must be
        // under it, or class initialization fails.
        final String[] allowedNames = new String[constants[4]];
        // Each allowed slot is filled from a string-table slot, both chosen through constants.
        // Changing either index changes which names count as allowed.
        allowedNames[constants[2]] = PlayerMoveEventHandler.decodedStrings[constants[1]];
        allowedNames[constants[0]] = PlayerMoveEventHandler.decodedStrings[constants[5]];
        allowedNames[constants[3]] = PlayerMoveEventHandler.decodedStrings[constants[6]];
        allowedNames[constants[1]] = PlayerMoveEventHandler.decodedStrings[constants[7]];
        allowedNames[constants[5]] = PlayerMoveEventHandler.decodedStrings[constants[8]];
        allowedNames[constants[6]] = PlayerMoveEventHandler.decodedStrings[constants[9]];
        allowedNames[constants[7]] = PlayerMoveEventHandler.decodedStrings[constants[10]];
        allowedNames[constants[8]] = PlayerMoveEventHandler.decodedStrings[constants[11]];
        allowedNames[constants[9]] = PlayerMoveEventHandler.decodedStrings[constants[12]];
        allowedNames[constants[10]] = PlayerMoveEventHandler.decodedStrings[constants[13]];
        allowedNames[constants[11]] = PlayerMoveEventHandler.decodedStrings[constants[14]];
        allowedNames[constants[12]] = PlayerMoveEventHandler.decodedStrings[constants[15]];
        allowedNames[constants[13]] = PlayerMoveEventHandler.decodedStrings[constants[16]];
        allowedNames[constants[14]] = PlayerMoveEventHandler.decodedStrings[constants[17]];
        allowedNames[constants[15]] = PlayerMoveEventHandler.decodedStrings[constants[18]];
        allowedNames[constants[16]] = PlayerMoveEventHandler.decodedStrings[constants[19]];
        allowedNames[constants[17]] = PlayerMoveEventHandler.decodedStrings[constants[20]];
        allowedNames[constants[18]] = PlayerMoveEventHandler.decodedStrings[constants[21]];
        allowedNames[constants[19]] = PlayerMoveEventHandler.decodedStrings[constants[22]];
        allowedNames[constants[20]] = PlayerMoveEventHandler.decodedStrings[constants[23]];
        allowedNames[constants[21]] = PlayerMoveEventHandler.decodedStrings[constants[24]];
        allowedNames[constants[22]] = PlayerMoveEventHandler.decodedStrings[constants[25]];
        allowedNames[constants[23]] = PlayerMoveEventHandler.decodedStrings[constants[26]];
        allowedNames[constants[24]] = PlayerMoveEventHandler.decodedStrings[constants[27]];
        allowedNames[constants[25]] = PlayerMoveEventHandler.decodedStrings[constants[28]];
        allowedNames[constants[26]] = PlayerMoveEventHandler.decodedStrings[constants[29]];
        allowedNames[constants[27]] = PlayerMoveEventHandler.decodedStrings[constants[30]];
        allowedNames[constants[28]] = PlayerMoveEventHandler.decodedStrings[constants[31]];
        allowedNames[constants[29]] = PlayerMoveEventHandler.decodedStrings[constants[32]];
        allowedNames[constants[30]] = PlayerMoveEventHandler.decodedStrings[constants[33]];
        allowedNames[constants[31]] = PlayerMoveEventHandler.decodedStrings[constants[34]];
        allowedNames[constants[32]] = PlayerMoveEventHandler.decodedStrings[constants[35]];
        allowedNames[constants[33]] = PlayerMoveEventHandler.decodedStrings[constants[36]];
        allowedNames[constants[34]] = PlayerMoveEventHandler.decodedStrings[constants[37]];
        allowedNames[constants[35]] = PlayerMoveEventHandler.decodedStrings[constants[38]];
        allowedNames[constants[36]] = PlayerMoveEventHandler.decodedStrings[constants[39]];
        allowedNames[constants[37]] = PlayerMoveEventHandler.decodedStrings[constants[40]];
        allowedNames[constants[38]] = PlayerMoveEventHandler.decodedStrings[constants[41]];
        allowedNames[constants[39]] = PlayerMoveEventHandler.decodedStrings[constants[42]];
        allowedNames[constants[40]] = PlayerMoveEventHandler.decodedStrings[constants[43]];
        allowedNames[constants[41]] = PlayerMoveEventHandler.decodedStrings[constants[44]];
        allowedNames[constants[42]] = PlayerMoveEventHandler.decodedStrings[constants[45]];
        allowedNames[constants[43]] = PlayerMoveEventHandler.decodedStrings[constants[46]];
        allowedNames[constants[44]] = PlayerMoveEventHandler.decodedStrings[constants[47]];
        allowedNames[constants[45]] = PlayerMoveEventHandler.decodedStrings[constants[48]];
        allowedNames[constants[46]] = PlayerMoveEventHandler.decodedStrings[constants[49]];
        allowedNames[constants[47]] = PlayerMoveEventHandler.decodedStrings[constants[50]];
        allowedNames[constants[48]] = PlayerMoveEventHandler.decodedStrings[constants[51]];
        allowedNames[constants[49]] = PlayerMoveEventHandler.decodedStrings[constants[52]];
        allowedNames[constants[50]] = PlayerMoveEventHandler.decodedStrings[constants[53]];
        allowedNames[constants[51]] = PlayerMoveEventHandler.decodedStrings[constants[54]];
        allowedNames[constants[52]] = PlayerMoveEventHandler.decodedStrings[constants[55]];
        allowedNames[constants[53]] = PlayerMoveEventHandler.decodedStrings[constants[56]];
        allowedNames[constants[54]] = PlayerMoveEventHandler.decodedStrings[constants[57]];
        allowedNames[constants[55]] = PlayerMoveEventHandler.decodedStrings[constants[58]];
        allowedNames[constants[56]] = PlayerMoveEventHandler.decodedStrings[constants[59]];
        allowedNames[constants[57]] = PlayerMoveEventHandler.decodedStrings[constants[60]];
        allowedNames[constants[58]] = PlayerMoveEventHandler.decodedStrings[constants[61]];
        allowedNames[constants[59]] = PlayerMoveEventHandler.decodedStrings[constants[62]];
        allowedNames[constants[60]] = PlayerMoveEventHandler.decodedStrings[constants[63]];
        allowedNames[constants[61]] = PlayerMoveEventHandler.decodedStrings[constants[64]];
        allowedNames[constants[62]] = PlayerMoveEventHandler.decodedStrings[constants[65]];
        allowedNames[constants[63]] = PlayerMoveEventHandler.decodedStrings[constants[66]];
        allowedNames[constants[64]] = PlayerMoveEventHandler.decodedStrings[constants[67]];
        allowedNames[constants[65]] = PlayerMoveEventHandler.decodedStrings[constants[68]];
        allowedNames[constants[66]] = PlayerMoveEventHandler.decodedStrings[constants[69]];
        allowedNames[constants[67]] = PlayerMoveEventHandler.decodedStrings[constants[70]];
        allowedNames[constants[68]] = PlayerMoveEventHandler.decodedStrings[constants[71]];
        allowedNames[constants[69]] = PlayerMoveEventHandler.decodedStrings[constants[72]];
        allowedNames[constants[70]] = PlayerMoveEventHandler.decodedStrings[constants[73]];
        allowedNames[constants[71]] = PlayerMoveEventHandler.decodedStrings[constants[74]];
        allowedNames[constants[72]] = PlayerMoveEventHandler.decodedStrings[constants[75]];
        allowedNames[constants[73]] = PlayerMoveEventHandler.decodedStrings[constants[76]];
        allowedNames[constants[74]] = PlayerMoveEventHandler.decodedStrings[constants[77]];
        allowedNames[constants[75]] = PlayerMoveEventHandler.decodedStrings[constants[78]];
        allowedNames[constants[76]] = PlayerMoveEventHandler.decodedStrings[constants[79]];
        allowedNames[constants[77]] = PlayerMoveEventHandler.decodedStrings[constants[80]];
        allowedNames[constants[78]] = PlayerMoveEventHandler.decodedStrings[constants[81]];
        allowedNames[constants[79]] = PlayerMoveEventHandler.decodedStrings[constants[4]];
        allowedNames[constants[80]] = PlayerMoveEventHandler.decodedStrings[constants[82]];
        allowedNames[constants[81]] = PlayerMoveEventHandler.decodedStrings[constants[83]];
        // The list is a view backed by allowedNames, and after this point only isBlocked reads it.
        moveAllowed = Arrays.asList(allowedNames);
    }
}

/*
 * Computes Elo-style point changes for kills and deaths from player ratings, round players, league
 * values and damage, and derives a rating from two stored statistics. Nearly every outside call is
 * routed through a private wrapper that, on its first use, links a call site by calling the
 * private bootstrap method. It then caches that call site in a numbered slot of Linkage.cells. The
 * bootstrap resolves the target from linkNames, so the static initializer must fill constants,
 * texts and linkNames, in that order, before any wrapper runs. killElo and deathElo follow the
 * same path: sum the round's ratings, weight each player's difference by position, clamp, mix in a
 * rating ratio, league and damage, then scale down.
 */
package net.galrevik.gameapi.elo;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;

/**
 * Has no instance state; every member is static, and the shared tables and call-site cache are
 * filled or populated at class initialization or on first use.
 */
public class EloUtils {

    /**
     * The result is power(points, 0.75) divided by the games count, with both counts read for the
     * same duration; when the divisor unboxes to 0, double-by-int division yields Infinity, or NaN
     * when the dividend is also 0.
     */
    public static double getRating(AbstractGamePlayer gamePlayer, StatisticsDuration duration) {

        // The statistic type comes from its own linked no-argument call; the cast to Integer
        // throws ClassCastException if the linked target returns another object type.
        Integer pointsInPool = (Integer) getStatistic(gamePlayer, defaultStatisticsType(), duration);
        // unboxInt turns the Integer into an int before it is widened to double for the power
        // call.
        double rating = power(unboxInt(pointsInPool), 0.75);
        // Uses a separate set of slots (6 and 7) from the first statistic lookup (3 and 4), so the
        // two lookups can resolve to different targets.
        Integer gamesInPool = (Integer) getStatisticSecond(gamePlayer, defaultStatisticsTypeSecond(), duration);
        // Dividing a double by the int keeps the fraction; no integer division happens here.
        rating /= unboxIntDivisor(gamesInPool);

        return rating;

    }

    /**
     * Chains two linked calls, one with no arguments whose result is passed into the other, and
     * returns that second result unchanged.
     */
    public static List<AbstractGamePlayer> affectedRoundPlayer() {
        return playersOf(gameApi());
    }

    /**
     * The value is built from four parts: a position-weighted round sum clamped to 30..100, a
     * rating ratio clamped to 5..50, a league discount and a damage weight. The product is
     * truncated to int and then scaled by 0.46 and truncated again.
     */
    public static int killElo(final AbstractGamePlayer gamePlayer, final AbstractGamePlayer affectedGamePlayer, final StatisticsDuration duration, final double damage) {

        // Linked through slot 28, which is a different slot from the one deathElo uses for its
        // player list, so the two methods may read different lists.
        List<AbstractGamePlayer> roundPlayer = affectedGamePlayers();
        double summe = 0;
        // Walks the list with an iterator object obtained from linked calls, summing one rating
        // per element into summe.
        Iterator iterator = iteratorOfSecond(roundPlayer);
         while(hasNextSecond(iterator)) {
             AbstractGamePlayer player = (AbstractGamePlayer) nextSecond(iterator);
            summe += ratingOfPlayerSecond(player, duration);
         }

         // An empty list leaves summe at 0, so it falls back to 5.4 here, and the weighted loop
         // below then adds nothing.
         if (summe == 0) {
             summe = 5.4;
         }

         // NaN never equals 0, so it needs its own check; without it every later sum would also
         // become NaN.
         if (Double.isNaN(summe)) {
             summe = 5.4;
         }

         // Also substitutes 5.4 when the text form of summe matches a stored text entry, comparing
         // strings rather than numbers.
         if (stringEqualsSecond(doubleToStringSecond(summe), texts[1])) {
             summe = 5.4;
         }

         double roundSumme = 0;

         // Positions run from 1, so the element at list index i-1 has weight i; later players
         // weigh more. Example: three players rated 2 each with summe 6 give (6-2)/4 = 1 per
         // player and roundSumme 1+2+3 = 6.
         for (int i = 1; i <= sizeOfSecond(roundPlayer); i++) {
             // Each term is the round total minus that player's own rating, divided by 4 (deathElo
             // divides by 5).
             double result = (summe - ratingOfElementSecond((AbstractGamePlayer) elementAtSecond(roundPlayer, i -1), duration)) / 4;
             roundSumme += result * i;
         }

         // In the example, roundSumme 6 is below 30, so it is replaced by the int from
         // randomIntInRangeFifth with bounds 23 and 38. Sums between 30 and 100 are kept as they
         // are.
         if (roundSumme < 30) {
             roundSumme = randomIntInRangeFifth(23, 38);
         } else if (roundSumme > 100) {
             roundSumme = randomIntInRangeSixth(90, 110);
         }

         // The ratio divides the affected player's rating by the acting player's rating; a zero
         // divisor gives Infinity, which the >50 branch replaces. 0/0 gives NaN, which fails both
         // comparisons, stays NaN, and makes the final cast yield 0.
         double killerRating = ratingOfAffectedSecond(affectedGamePlayer, duration) / ratingOfGamePlayerSecond(gamePlayer, duration);

         // Ratios from 5 to 50 pass through unchanged; outside that range the value is replaced by
         // the int result of a linked call with the bounds shown.
         if (killerRating < 5) {
             killerRating = randomIntInRangeSeventh(4, 6);
         } else if (killerRating > 50) {
             killerRating = randomIntInRangeEighth(46, 54);
         }

         double modifier = 1.05;

         // Damage is scaled by 1.05/10. For example, damage 10 gives 1.05, damage 20 gives 2.1,
         // and damage 5 gives 0.525 before clamping.
         double damageWeight = damage * modifier / 10;

         // Caps the weight at 1.4, so damage 20 ends up at 1.4.
         if (damageWeight > 1.4) {
             damageWeight = 1.4;
         }

         // Floors the weight at 0.75, so damage 5 ends up at 0.75.
         if (damageWeight < 0.75) {
             damageWeight = 0.75;
         }

         // This check runs after both clamps, so the value -1 always yields exactly 1, whatever
         // the clamps produced.
         if (damage == -1) {
             damageWeight = 1;
         }

         // The league value lowers the result by that many percent: roundSumme 40, killerRating
         // 10, league 20 gives 50 * 0.8 = 40, and damage 10 then gives 40 * 1.05 = 42.
         double tmpElo = (roundSumme + killerRating) * (1 - leagueValueSecond(leagueOfSecond(gamePlayer)) / 100.0);
         tmpElo *= damageWeight;

        // Two truncations: 42 becomes elo 42, and 42 * 0.46 = 19.32 returns 19. Negative values
        // truncate toward zero.
        int elo = (int) tmpElo;
        return (int) (elo * 0.46);
    }

    /**
     * Follows killElo's structure with other bounds: round terms divide by 5, roundSumme is
     * clamped to 20..70, and the ratio to 5..30. The league factor raises rather than lowers the
     * result and is applied twice, and a further 0.65 factor is applied before the same 0.46
     * scaling.
     */
    public static int deathElo(final AbstractGamePlayer gamePlayer, final AbstractGamePlayer affectedGamePlayer, final StatisticsDuration duration, final double damage) {

        // Linked through slot 10, while killElo gets its list through slot 28.
        List<AbstractGamePlayer> roundPlayer = affectedRoundPlayers();
        double summe = 0;
        Iterator iterator = iteratorOf(roundPlayer);
        while(hasNext(iterator)) {
            AbstractGamePlayer gamePlayers = (AbstractGamePlayer) next(iterator);
            summe += ratingOf(gamePlayers, duration);
        }

        // Uses the same three fallbacks to 5.4 as killElo, but the text comparison reads texts[0]
        // instead of texts[1].
        if(summe == 0) summe = 5.4;
        if(Double.isNaN(summe)) summe = 5.4;
        if(stringEquals(doubleToString(summe), texts[0])) summe = 5.4;

        double roundSumme = 0;
        // Example: two players rated 1 and 3 give summe 4, terms (4-1)/5 = 0.6 and (4-3)/5 = 0.2,
        // so roundSumme = 0.6*1 + 0.2*2 = 1.0.
        for (int i = 1; i <= sizeOf(roundPlayer); i++) {
            double result = (summe - ratingOfElement((AbstractGamePlayer) elementAt(roundPlayer, i -1), duration)) / 5;
            roundSumme += result * i;
        }

        // In that example 1.0 is below 20, so the value comes from randomIntInRange with bounds 18
        // and 22. Values from 20 to 70 are kept as they are.
        if(roundSumme < 20) {
            roundSumme = randomIntInRange(18, 22);
        } else if(roundSumme > 70) {
            roundSumme = randomIntInRangeSecond(67, 74);
        }

        double modifier2 = 1.05;

        // Computes and clamps the damage weight the same way as killElo, with the -1 override
        // applied last; here this happens before the rating ratio rather than after.
        double damageWeight = damage * modifier2 / 10;

        if (damageWeight > 1.4) damageWeight = 1.4;
        if (damageWeight < 0.75) damageWeight = 0.75;
        if (damage == -1) damageWeight = 1;

        // A zero divisor behaves as in killElo: Infinity is replaced through the >30 branch, and
        // NaN passes both checks unchanged.
        double killerRating = ratingOfAffected(affectedGamePlayer, duration) / ratingOfGamePlayer(gamePlayer, duration);

        if(killerRating < 5) {
            killerRating = randomIntInRangeThird(4, 6);
        } else if(killerRating > 30) {
            killerRating = randomIntInRangeFourth(26, 33);
        }

        // League 10 gives 1.10; league 0 gives 1.0 and leaves the product unchanged.
        double leagueWeight = 1 + leagueValue(leagueOf(gamePlayer)) / 100.0;
        double tmpElo = (roundSumme + killerRating) * leagueWeight;
        // Multiplying by leagueWeight a second time makes the effective factor its square: league
        // 10 gives 1.1 * 1.1 = 1.21.
        tmpElo *= leagueWeight;
        // Example: roundSumme 20 and killerRating 10 give 30; with league 10 that becomes 30 *
        // 1.21 = 36.3, and 36.3 * 0.65 = 23.595.
        tmpElo *= 0.65;

        // 23.595 becomes elo 23, and 23 * 0.46 = 10.58 returns 10.
        int elo = (int) tmpElo;
        return (int) (elo * 0.46);
    }

    /**
     * Holds 22 strings, filled by initTexts. They are used as source text for link names, as the
     * split separator in bootstrap, and as comparison strings in killElo and deathElo.
     */
    private static String[] texts;

    /**
     * An index table read by every init method and by bootstrap; it must be filled first, because
     * a null array here would throw on the first lookup.
     */
    private static int[] constants;

    /**
     * Field types for getter or setter links, indexed by the number in a link name's third part;
     * it has one entry (index 0), so any other index throws.
     */
    private static Class[] linkClasses;

    /**
     * Each of the 19 entries holds one link name that bootstrap parses, looked up by the numeric
     * name passed to bootstrap.
     */
    private static String[] linkNames;

    /**
     * Copies entries from texts into linkNames in a fixed permutation, where each target and
     * source index is read from constants; for example, linkNames[6] receives texts[3].
     */
    private static void initNames() {
        // constants[19] is 19, so valid link indexes are 0 to 18.
        linkNames = new String[constants[19]];
        linkNames[constants[7]] = texts[constants[17]];
        linkNames[constants[2]] = texts[constants[6]];
        linkNames[constants[20]] = texts[constants[18]];
        linkNames[constants[21]] = texts[constants[7]];
        linkNames[constants[18]] = texts[constants[20]];
        linkNames[constants[22]] = texts[constants[23]];
        linkNames[constants[1]] = texts[constants[24]];
        linkNames[constants[23]] = texts[constants[21]];
        linkNames[constants[25]] = texts[constants[26]];
        linkNames[constants[6]] = texts[constants[27]];
        linkNames[constants[0]] = texts[constants[25]];
        linkNames[constants[28]] = texts[constants[22]];
        linkNames[constants[27]] = texts[constants[29]];
        linkNames[constants[24]] = texts[constants[30]];
        linkNames[constants[30]] = texts[constants[28]];
        linkNames[constants[16]] = texts[constants[2]];
        linkNames[constants[26]] = texts[constants[19]];
        linkNames[constants[29]] = texts[constants[31]];
        linkNames[constants[17]] = texts[constants[32]];
        // constants[0] is 1, so linkClasses has exactly one element.
        linkClasses = new Class[constants[0]];
        // constants[1] is 0, so StatisticsType is the only field type any field link can resolve
        // to.
        linkClasses[constants[1]] = StatisticsType.class;
    }

    /**
     * Fills all 33 slots with literals; indexes 2 to 15 are not read by the code shown, while the
     * rest serve as indexes into texts, linkNames and bootstrap's split parts.
     */
    private static void initConstants() {
        constants = new int[33];
        constants[0] = 1;
        constants[1] = 0;
        constants[2] = 18;
        constants[3] = 22;
        constants[4] = 67;
        constants[5] = 74;
        constants[6] = 4;
        constants[7] = 6;
        constants[8] = 26;
        constants[9] = 33;
        constants[10] = 23;
        constants[11] = 38;
        constants[12] = 90;
        constants[13] = 110;
        constants[14] = 46;
        constants[15] = 54;
        constants[16] = 2;
        constants[17] = 3;
        constants[18] = 5;
        constants[19] = 19;
        constants[20] = 7;
        constants[21] = 10;
        constants[22] = 14;
        constants[23] = 8;
        constants[24] = 9;
        constants[25] = 13;
        constants[26] = 11;
        constants[27] = 12;
        constants[28] = 17;
        constants[29] = 15;
        constants[30] = 16;
        constants[31] = 20;
        constants[32] = 21;
    }

    /**
     * Fills texts by running each pair of encoded text and key through one of three decoders.
     * Entries whose decoder fails are left null, because the DES helpers return null on error.
     */
    private static void initTexts() {
        // constants[3] is 22, the number of entries assigned below.
        texts = new String[constants[3]];
        texts[constants[1]] = decodeXor("", "");
        texts[constants[0]] = decryptDesPadded("", "");
        texts[constants[16]] = decryptDesPadded("", "");
        texts[constants[17]] = decodeXor("",
                "");
        texts[constants[6]] = decryptDes("",
                "");
        texts[constants[18]] = decryptDesPadded("",
                "");
        texts[constants[7]] = decodeXor("", "");
        texts[constants[20]] = decodeXor("",
                "");
        texts[constants[23]] = decodeXor("",
                "");
        texts[constants[24]] = decodeXor("",
                "");
        texts[constants[21]] = decryptDesPadded("",
                "");
        texts[constants[26]] = decodeXor("",
                "");
        texts[constants[27]] = decryptDes("",
                "");
        texts[constants[25]] = decodeXor("",
                "");
        texts[constants[22]] = decodeXor("",
                "");
        texts[constants[29]] = decryptDesPadded("",
                "");
        texts[constants[30]] = decryptDes("",
                "");
        texts[constants[28]] = decryptDes("",
                "");
        texts[constants[2]] = decryptDesPadded("",
                "");
        texts[constants[19]] = decryptDes("",
                "");
        texts[constants[31]] = decodeXor("",
                "");
        texts[constants[32]] = decryptDes("",
                "");
    }

    /**
     * Base64-decodes the source, reads the bytes as UTF-8 text, then XORs each character with the
     * key character at the same position modulo the key length, so the key repeats over longer
     * input.
     */
    private static String decodeXor(String source, String keyString) {
        // A malformed Base64 source throws IllegalArgumentException here; this method catches
        // nothing.
        String decoded = new String(Base64.getDecoder().decode(source.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder result = new StringBuilder();
        char[] key = keyString.toCharArray();

        int keyIndex = 0;
        for (char c : decoded.toCharArray()) {
            // Every decoded char is XORed and cast back to char, so the output has the same length
            // as the decoded text.
            result.append((char) (c ^ key[keyIndex % key.length]));
            keyIndex++;
        }

        return String.valueOf(result);
    }

    /**
     * Derives an 8-byte DES key from a digest of the key string and decrypts the Base64 input with
     * the provider's default DES transformation. Any failure prints a stack trace and returns
     * null.
     */
    private static String decryptDesPadded(String encryptedText, String key) {
        try {
            // Arrays.copyOf keeps the first 8 digest bytes, the length a DES key needs; it would
            // pad with zeros if the digest were shorter.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");

            // The transformation string names only the algorithm, so the provider's default mode
            // and padding apply.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception ex) {
            // Every checked or runtime exception lands here; the caller sees only the null return
            // below.
            ex.printStackTrace();
        }
        // Reached after any exception, so a null entry in texts means its decryption failed.
        return null;
    }

    /**
     * Like decryptDesPadded, but the whole digest is used as key material and both the key
     * algorithm and the transformation come from the given strings; failures also print and return
     * null.
     */
    private static String decryptDes(String encryptedText, String key) {
        try {
            // No truncation happens here, so the key length is the digest length and must suit the
            // algorithm named in the second argument.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    static {
        // The order matters: initTexts and initNames both index constants, and initNames copies
        // from texts, so any other order would fail during class initialization.
        initConstants();
        initTexts();
        initNames();
    }

    // A link name holds owner class, member name, descriptor (or field type index) and a marker
    // whose length selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String linkName, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The numeric name picks a link entry, which is split on the separator in texts[2]; a
            // name that is not a number, or is outside 0..18, throws and ends in the catch below.
            String[] split = linkNames[Integer.parseInt(linkName)].split(texts[constants[16]]);
            // Part 0 is the owner class name, resolved with Class.forName; part 1 is the member
            // name.
            Class<?> owner = Class.forName(split[constants[1]]);
            String name = split[constants[0]];
            MethodHandle handle = null;
            // The length of part 3 alone selects the lookup kind; its characters are never read.
            int linkType = split[constants[17]].length();
            // Lengths up to 2 are method links, and part 2 is then a method descriptor resolved
            // with EloUtils's class loader.
            if (linkType <= constants[16]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(split[constants[16]], EloUtils.class.getClassLoader());
                // Length 2 gives a virtual lookup, whose handle takes the receiver as its first
                // argument; lengths 0 and 1 give a static lookup.
                if (linkType == constants[16]) {
                    handle = caller.findVirtual(owner, name, methodType);
                } else {
                    handle = caller.findStatic(owner, name, methodType);
                }
            } else {
                // Field links read part 2 as an index into linkClasses, which only accepts 0.
                Class<?> fieldType = linkClasses[Integer.parseInt(split[constants[16]])];
                // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
                // any longer length a static setter.
                if (linkType == constants[17]) {
                    handle = caller.findGetter(owner, name, fieldType);
                } else if (linkType == constants[6]) {
                    handle = caller.findStaticGetter(owner, name, fieldType);
                } else if (linkType == constants[18]) {
                    handle = caller.findSetter(owner, name, fieldType);
                } else {
                    handle = caller.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so each cached slot keeps calling the same
            // handle.
            CallSite callSite = new ConstantCallSite(handle);
            return callSite;
        } catch (Exception exception) {
            // Lookup and parse failures are printed and turned into a null return, which
            // Linkage.link later rejects as not being a CallSite.
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Like every wrapper below, it reads its slot, links on the first call, and then invokes the
     * cached target exactly; slot 0 expects the type (double, double) to double.
     */
    private static double power(final double base, final double exponent) {
        // A null slot means nothing has been stored yet; once a call site or a failure is stored,
        // it is never replaced.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Passes the bootstrap handle, a lookup for this class, the link name and the
                // expected type; link checks that the returned target has exactly this type.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", powerType()), null);
            } catch (final LinkageError error) {
                // Caches the failure itself, so every later call rethrows the same error without
                // trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static argument and return types to match the target exactly;
            // the double cast and the double arguments supply that match, and link has already
            // checked the target's type.
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(base, exponent);
        } catch (final Throwable thrown) {
            // pass rethrows whatever the target threw, checked exceptions included, unchanged; the
            // throw keyword only lets the compiler see that this path ends.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches the handle of the bootstrap method in slot 1 and is shared by every other wrapper's
     * first linking call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup runs on EloUtils itself, so the private bootstrap method is
                // accessible to it.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EloUtils.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException error) {
                // Reflective failures are turned into LinkageErrors so they fit the cached error
                // field; get() then throws them for every wrapper that needs linking.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (final LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's parameters (Lookup, String, MethodType) and its CallSite return type,
     * which findStatic requires.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * This is the type link compares against the call site's target type for power.
     */
    private static MethodType powerType() {
        return MethodType.methodType(Double.TYPE, new Class<?>[] { Double.TYPE, Double.TYPE });
    }

    /**
     * Slot 2; expects the type (Integer) to int and is used for the points statistic in getRating.
     */
    private static int unboxInt(final Integer value) {
        Linkage linked = Linkage.cells.get(2);

        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, (Object)null, error);
            }
        }

        try {
            // The target receives the boxed value as is; what happens with null depends on the
            // linked target.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by unboxInt and unboxIntDivisor, which link separately through slots 2 and 5.
     */
    private static MethodType unboxIntType() {

        Class<?>[] types = new Class[] {Integer.class};

        MethodType methodType = MethodType.methodType(Integer.TYPE, types);

        return methodType;
    }

    /**
     * Slot 3; takes a player, a statistic type and a duration, and returns Object, which getRating
     * casts to Integer.
     */
    private static Object getStatistic(final AbstractGamePlayer player, final StatisticsType type, final StatisticsDuration duration) {
        Linkage linked = Linkage.cells.get(3);

        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", statisticType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, (Object)null, error);
            }
        }

        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(player, type, duration);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Declares an Object return, so each caller must cast, and any mismatch shows up as
     * ClassCastException in the caller.
     */
    private static MethodType statisticType() {
        Class<?>[] types = new Class[]{AbstractGamePlayer.class, StatisticsType.class, StatisticsDuration.class};

        MethodType methodType = MethodType.methodType(Object.class, types);

        return methodType;
    }

    /**
     * Slot 4; a no-argument call that returns the StatisticsType getRating passes to getStatistic.
     */
    private static StatisticsType defaultStatisticsType() {
        Linkage linked = Linkage.cells.get(4);

        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgStatisticType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, (Object)null, error);
            }
        }

        try {
            return (StatisticsType)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by slots 4 and 7 for no-argument calls returning StatisticsType.
     */
    private static MethodType noArgStatisticType() {
        Class<?>[] types = new Class[0];

        MethodType methodType = MethodType.methodType(StatisticsType.class, types);

        return methodType;
    }

    /**
     * Slot 5; links independently of unboxInt and produces the int divisor in getRating.
     */
    private static int unboxIntDivisor(final Integer value) {
        Linkage linked = Linkage.cells.get(5);

        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 6; has the same signature as getStatistic and reads the second value getRating divides
     * by.
     */
    private static Object getStatisticSecond(final AbstractGamePlayer player, final StatisticsType type, final StatisticsDuration duration) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", statisticType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, (Object)null, error);
            }
        }

        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(player, type, duration);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 7; provides the statistic type passed to getStatisticSecond.
     */
    private static StatisticsType defaultStatisticsTypeSecond() {
        Linkage linked = Linkage.cells.get(7);

        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgStatisticType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, (Object)null, error);
            }
        }

        try {
            return (StatisticsType)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8; takes a GameAPI and returns a raw List, which affectedRoundPlayer returns as is.
     */
    private static List playersOf(final GameAPI gameApi) {
        Linkage linked = Linkage.cells.get(8);

        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameApiListType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, (Object)null, error);
            }
        }

        try {
            return (List)((CallSite)linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Expects the type (GameAPI) to List; when the linked target is a virtual method on GameAPI,
     * the argument serves as its receiver.
     */
    private static MethodType gameApiListType() {
        Class<?>[] types = new Class[]{GameAPI.class};

        MethodType methodType = MethodType.methodType(List.class, types);

        return methodType;
    }

    /**
     * Slot 9; a no-argument call whose result feeds playersOf.
     */
    private static GameAPI gameApi() {
        Linkage linked = Linkage.cells.get(9);

        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameApiType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, (Object)null, error);
            }
        }

        try {
            return (GameAPI)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType gameApiType() {
        Class<?>[] types = new Class[0];

        MethodType methodType = MethodType.methodType(GameAPI.class, types);

        return methodType;
    }

    /**
     * Slot 10; a no-argument call returning the list that deathElo iterates and indexes.
     */
    private static List affectedRoundPlayers() {
        Linkage linked = Linkage.cells.get(10);

        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, (Object)null, error);
            }
        }

        try {
            return (List)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by slots 10 and 28, the two player-list sources.
     */
    private static MethodType listType() {
        Class<?>[] types = new Class[0];

        MethodType methodType = MethodType.methodType(List.class, types);

        return methodType;
    }

    /**
     * Slot 11; returns the iterator deathElo's summing loop walks.
     */
    private static Iterator iteratorOf(final List list) {
        Linkage linked = Linkage.cells.get(11);

        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", iteratorOfType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, (Object)null, error);
            }
        }

        try {
            return (Iterator)((CallSite)linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType iteratorOfType() {
        Class<?>[] types = new Class[]{List.class};

        MethodType methodType = MethodType.methodType(Iterator.class, types);

        return methodType;
    }

    /**
     * Slot 12; its boolean result decides whether deathElo's loop continues.
     */
    private static boolean hasNext(final Iterator iterator) {
        Linkage linked = Linkage.cells.get(12);

        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Expects the type (Iterator) to primitive boolean, matching the boolean cast used in hasNext
     * and hasNextSecond.
     */
    private static MethodType hasNextType() {
        Class<?>[] types = new Class[]{Iterator.class};

        MethodType methodType = MethodType.methodType(Boolean.TYPE, types);

        return methodType;
    }

    /**
     * Slot 13; returns each element as Object, and deathElo casts it to AbstractGamePlayer.
     */
    private static Object next(final Iterator iterator) {
        Linkage linked = Linkage.cells.get(13);

        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, (Object)null, error);
            }
        }

        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType nextType() {
        Class<?>[] types = new Class[]{Iterator.class};

        MethodType methodType = MethodType.methodType(Object.class, types);

        return methodType;
    }

    /**
     * Slot 14; returns the rating added into deathElo's summe.
     */
    private static double ratingOf(final AbstractGamePlayer player, final StatisticsDuration duration) {
        Linkage linked = Linkage.cells.get(14);

        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", ratingType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, (Object)null, error);
            }
        }

        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(player, duration);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The shared (AbstractGamePlayer, StatisticsDuration) to double type for all eight rating
     * wrappers, each linked in its own slot.
     */
    private static MethodType ratingType() {
        Class<?>[] types = new Class[]{AbstractGamePlayer.class, StatisticsDuration.class};

        MethodType methodType = MethodType.methodType(Double.TYPE, types);

        return methodType;
    }

    /**
     * Slot 15; its int result sets the upper bound of deathElo's weighted loop and is read again
     * on each pass.
     */
    private static int sizeOf(final List list) {
        Linkage linked = Linkage.cells.get(15);

        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sizeType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sizeType() {
        Class<?>[] types = new Class[]{List.class};

        MethodType methodType = MethodType.methodType(Integer.TYPE, types);

        return methodType;
    }

    /**
     * Slot 16; rates the element at the current loop position in deathElo.
     */
    private static double ratingOfElement(final AbstractGamePlayer player, final StatisticsDuration duration) {
        Linkage linked = Linkage.cells.get(16);

        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", ratingType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, (Object)null, error);
            }
        }

        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(player, duration);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 17; takes a list and an int index and returns the element as Object.
     */
    private static Object elementAt(final List list, final int index) {
        Linkage linked = Linkage.cells.get(17);

        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", elementType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, (Object)null, error);
            }
        }

        try {
            // The index is passed as a primitive int, matching elementType; a boxed Integer would
            // fail the exact type match.
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(list, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType elementType() {
        Class<?>[] types = new Class[]{List.class, Integer.TYPE};

        MethodType methodType = MethodType.methodType(Object.class, types);

        return methodType;
    }

    /**
     * Slot 18; takes two strings and returns the boolean deathElo's third fallback check depends
     * on.
     */
    private static boolean stringEquals(final String first, final String second) {
        Linkage linked = Linkage.cells.get(18);

        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringEqualsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringEqualsType() {
        Class<?>[] types = new Class[]{String.class, String.class};

        MethodType methodType = MethodType.methodType(Boolean.TYPE, types);

        return methodType;
    }

    /**
     * Slot 19; takes a primitive double and returns the text compared in that fallback.
     */
    private static String doubleToString(final double value) {
        Linkage linked = Linkage.cells.get(19);

        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToStringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType doubleToStringType() {
        Class<?>[] types = new Class[]{Double.TYPE};

        MethodType methodType = MethodType.methodType(String.class, types);

        return methodType;
    }

    /**
     * Slot 20; takes two int bounds and returns the int that replaces a low roundSumme in
     * deathElo.
     */
    private static int randomIntInRange(final int min, final int max) {
        Linkage linked = Linkage.cells.get(20);

        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", randomIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(min, max);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by all eight bound-taking wrappers (slots 20, 21, 24, 25 and 38 to 43), each linked
     * separately.
     */
    private static MethodType randomIntType() {
        Class<?>[] types = new Class[]{Integer.TYPE, Integer.TYPE};

        MethodType methodType = MethodType.methodType(Integer.TYPE, types);

        return methodType;
    }

    /**
     * Slot 21; supplies the replacement when deathElo's roundSumme exceeds 70.
     */
    private static int randomIntInRangeSecond(final int min, final int max) {
        Linkage linked = Linkage.cells.get(21);

        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", randomIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(min, max);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 22; its result is the dividend of deathElo's rating ratio.
     */
    private static double ratingOfAffected(final AbstractGamePlayer player, final StatisticsDuration duration) {
        Linkage linked = Linkage.cells.get(22);

        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", ratingType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, (Object)null, error);
            }
        }

        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(player, duration);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 23; its result is the divisor of that ratio, so a zero here gives Infinity or NaN.
     */
    private static double ratingOfGamePlayer(final AbstractGamePlayer player, final StatisticsDuration duration) {
        Linkage linked = Linkage.cells.get(23);

        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", ratingType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, (Object)null, error);
            }
        }

        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(player, duration);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 24; replaces deathElo's ratio when it is below 5.
     */
    private static int randomIntInRangeThird(final int min, final int max) {
        Linkage linked = Linkage.cells.get(24);

        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", randomIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(min, max);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 25; replaces deathElo's ratio when it is above 30.
     */
    private static int randomIntInRangeFourth(final int min, final int max) {
        Linkage linked = Linkage.cells.get(25);

        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", randomIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(min, max);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 26; takes an EloLiga and returns the int deathElo divides by 100.0 for its league
     * weight.
     */
    private static int leagueValue(final EloLiga league) {
        Linkage linked = Linkage.cells.get(26);

        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", leagueValueType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(league);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType leagueValueType() {
        Class<?>[] types = new Class[]{EloLiga.class};

        MethodType methodType = MethodType.methodType(Integer.TYPE, types);

        return methodType;
    }

    /**
     * Slot 27; maps the acting player to the EloLiga passed into leagueValue.
     */
    private static EloLiga leagueOf(final AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(27);

        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", leagueType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, (Object)null, error);
            }
        }

        try {
            return (EloLiga)((CallSite)linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType leagueType() {
        Class<?>[] types = new Class[]{AbstractGamePlayer.class};

        MethodType methodType = MethodType.methodType(EloLiga.class, types);

        return methodType;
    }

    /**
     * Slot 28; the list source killElo uses.
     */
    private static List affectedGamePlayers() {
        Linkage linked = Linkage.cells.get(28);

        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, (Object)null, error);
            }
        }

        try {
            return (List)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 29; the iterator source for killElo's loop.
     */
    private static Iterator iteratorOfSecond(final List list) {
        Linkage linked = Linkage.cells.get(29);

        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", iteratorOfType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, (Object)null, error);
            }
        }

        try {
            return (Iterator)((CallSite)linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 30; the loop condition for killElo's summing pass.
     */
    private static boolean hasNextSecond(final Iterator iterator) {
        Linkage linked = Linkage.cells.get(30);

        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 31; yields each element killElo casts and rates.
     */
    private static Object nextSecond(final Iterator iterator) {
        Linkage linked = Linkage.cells.get(31);

        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, (Object)null, error);
            }
        }

        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 32; the rating summed in killElo.
     */
    private static double ratingOfPlayerSecond(final AbstractGamePlayer player, final StatisticsDuration duration) {
        Linkage linked = Linkage.cells.get(32);

        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", ratingType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, (Object)null, error);
            }
        }

        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(player, duration);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 33; the comparison used in killElo's third fallback check.
     */
    private static boolean stringEqualsSecond(final String first, final String second) {
        Linkage linked = Linkage.cells.get(33);

        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringEqualsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 34; turns killElo's summe into the text that is compared.
     */
    private static String doubleToStringSecond(final double value) {
        Linkage linked = Linkage.cells.get(34);

        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToStringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 35; sets the bound of killElo's weighted loop.
     */
    private static int sizeOfSecond(final List list) {
        Linkage linked = Linkage.cells.get(35);

        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sizeType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 36; rates each positioned element in killElo.
     */
    private static double ratingOfElementSecond(final AbstractGamePlayer player, final StatisticsDuration duration) {
        Linkage linked = Linkage.cells.get(36);

        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", ratingType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, (Object)null, error);
            }
        }

        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(player, duration);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 37; fetches the element at index i-1 for killElo.
     */
    private static Object elementAtSecond(final List list, final int index) {
        Linkage linked = Linkage.cells.get(37);

        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", elementType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, (Object)null, error);
            }
        }

        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(list, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 38; replaces killElo's roundSumme when it is below 30.
     */
    private static int randomIntInRangeFifth(final int min, final int max) {
        Linkage linked = Linkage.cells.get(38);

        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", randomIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(min, max);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 39; replaces killElo's roundSumme when it is above 100.
     */
    private static int randomIntInRangeSixth(final int min, final int max) {
        Linkage linked = Linkage.cells.get(39);

        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", randomIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(min, max);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 40; the dividend of killElo's rating ratio.
     */
    private static double ratingOfAffectedSecond(final AbstractGamePlayer player, final StatisticsDuration duration) {
        Linkage linked = Linkage.cells.get(40);

        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", ratingType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, (Object)null, error);
            }
        }

        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(player, duration);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 41; the divisor of killElo's rating ratio.
     */
    private static double ratingOfGamePlayerSecond(final AbstractGamePlayer player, final StatisticsDuration duration) {
        Linkage linked = Linkage.cells.get(41);

        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", ratingType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, (Object)null, error);
            }
        }

        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(player, duration);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 42; replaces killElo's ratio when it is below 5.
     */
    private static int randomIntInRangeSeventh(final int min, final int max) {
        Linkage linked = Linkage.cells.get(42);

        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", randomIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(min, max);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 43; replaces killElo's ratio when it is above 50.
     */
    private static int randomIntInRangeEighth(final int min, final int max) {
        Linkage linked = Linkage.cells.get(43);

        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", randomIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(min, max);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 44; the league int killElo subtracts as a percentage.
     */
    private static int leagueValueSecond(final EloLiga league) {
        Linkage linked = Linkage.cells.get(44);

        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", leagueValueType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(league);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 45, the last of the 46 slots; maps the acting player to its EloLiga for killElo.
     */
    private static EloLiga leagueOfSecond(final AbstractGamePlayer player) {
        Linkage linked = Linkage.cells.get(45);

        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", leagueType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, (Object)null, error);
            }
        }

        try {
            return (EloLiga)((CallSite)linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site (or its linkage failure) per slot.
    private static final class Linkage {
        /**
         * Sized 46 so that slots 0 to 45 match the wrappers one to one; a new wrapper needs both a
         * new slot and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(46);
        /**
         * Holds the linked CallSite, or the bootstrap MethodHandle in slot 1; it is null when
         * linking failed.
         */
        final Object value;
        /**
         * Non-null only for a failed link, and get() then throws it instead of returning value.
         */
        final LinkageError error;


        /**
         * When several threads link the same slot at once, compareAndSet stores only the first
         * entry; each thread then reads back that stored entry, so all of them use one result.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            // Returns the stored entry rather than the new one, so a thread that lost the race
            // discards its own call site or error.
            return Linkage.cells.get(cell);
        }

        /**
         * A cached failure is thrown on every call, which makes a broken link fail consistently
         * rather than only on the first attempt.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with the given arguments and checks the result; index 2 of the
         * arguments must be the expected MethodType.
         */
        static Object link(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                // bootstrap returns null after its own failures, so a null result ends up here as
                // ClassCastException and is then wrapped below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Requiring an exact type match here means the later invokeExact calls on this
                // target cannot fail because of a type mismatch.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (final Error error) {
                // Errors, including the WrongMethodTypeException wrapped below... no: Errors such
                // as LinkageError pass through unwrapped and are cached as they are by the caller.
                throw error;
            }
            catch (final Throwable thrown) {
                // Exceptions, including the ClassCastException and WrongMethodTypeException thrown
                // above, become BootstrapMethodError, which is a LinkageError the wrappers catch
                // and cache.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with a Lookup as its first of at least two parameters; it invokes
         * the bootstrap and passes the result through an identity handle of the class in
         * arguments[2].
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle converts the bootstrap result to the requested class, so a
                // wrong type fails here and is rethrown as BootstrapMethodError.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype, and reuses its cause
         * directly when that cause is already a LinkageError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            // The general IncompatibleClassChangeError stays only when none of the three specific
            // checks below matches.
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Keeps the deepest available cause, so the stack trace shows the underlying failure
            // rather than only the wrapper.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T is erased, so any Throwable, checked or not, is rethrown
         * unchanged and no throws clause is needed at the call sites.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable value) throws T {
            throw (T)value;
        }




        /**
         * Entries are immutable; a slot changes only from null to an entry, through keep.
         */
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
    }
}

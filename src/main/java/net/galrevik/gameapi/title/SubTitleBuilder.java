/*
 * Holds the settings for one animated subtitle shown to a BukkitAPIPlayer and turns them into an
 * AnimatedSubTitle in build(). Accessors, equals, hashCode, toString, build and the constructor's
 * defaults do not touch members directly. They call private static link methods, and each of those
 * resolves a CallSite once, stores it or its LinkageError in its own slot of Linkage.cells, then
 * calls the target with invokeExact. Resolution runs the bootstrap method, which splits a
 * descriptor string from callSiteDescriptors and looks up a method, getter or setter handle. The
 * static initializer must run initConstants, initStrings and initCallSiteDescriptors in that
 * order, because each one indexes into the arrays the one before it filled.
 */
package net.galrevik.gameapi.title;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.settings.SettingsObject;
import net.galrevik.xversions.XSound;

/**
 * A mutable holder whose instance fields, apart from apiPlayer, are public and non-final, so code
 * can write them directly as well as through the setters. Because equals and hashCode read the
 * current values each time, changing a field of a builder already used as a hash key moves it to a
 * different bucket.
 */
public class SubTitleBuilder {
    public String subTitle;
    /**
     * Passed unchanged to AnimatedSubTitle as its last constructor argument; equals and hashCode
     * handle null as its own case rather than calling the linked methods with it.
     */
    public Runnable finished;
    /**
     * Field types for getter and setter descriptors, indexed by the number in a descriptor's third
     * part; filled at the end of initCallSiteDescriptors, so no field handle can be linked before
     * class initialization completes.
     */
    private static Class[] fieldTypes;
    public String prefix;
    /**
     * Starts at 2 from the constructor and is passed to AnimatedSubTitle as it stands; no range
     * check is made here, so zero or negative values go through.
     */
    public long speed;
    public AnimatedSubTitle.Type type;
    public String title;
    public String suffix;
    /**
     * Decoded text table sized by constants[59]; it holds the toString labels, the descriptor
     * separator, the pieces of build's default text and the sources copied into
     * callSiteDescriptors.
     */
    private static String[] strings;
    public XSound finishSound;
    /**
     * Final and set once at the end of the constructor, after the default speed, type and sounds
     * have been stored through their call sites.
     */
    public final BukkitAPIPlayer apiPlayer;
    public XSound animationSound;
    /**
     * Integer table filled before anything else in class initialization; it supplies array sizes,
     * indices, the cipher mode and the hash parameters, so every later static step depends on it.
     */
    private static int[] constants;
    /**
     * One descriptor per call-site number; the bootstrap method parses its name argument as a
     * decimal index into this array and splits the entry it finds.
     */
    private static String[] callSiteDescriptors;

    static {
        // Must run first, because initStrings sizes its array from constants and stores each entry
        // at a constants index.
        initConstants();
        // Must precede initCallSiteDescriptors, which copies entries of strings into descriptor
        // slots and would otherwise copy nulls.
        initStrings();
        // Runs last; after this, every link method can reach a descriptor the first time the
        // bootstrap method looks one up.
        initCallSiteDescriptors();
    }

    /**
     * Stores the value through the setter call site in cell 0; null is accepted, and equals,
     * hashCode and build all pass a null value along without failing.
     */
    public void setFinished(Runnable finished) {
        linkSetFinished(this, finished);
    }

    /**
     * Fills 60 slots from constant arithmetic at class load. The values serve as array sizes and
     * indices throughout, so changing one silently moves which slot of strings,
     * callSiteDescriptors or fieldTypes a caller reaches.
     */
    private static void initConstants() {
        constants = new int[60];
        // constants[0] is the result of each failing branch in equals, the starting index of both
        // counters in decryptXor, and the split part that holds the owner class name.
        constants[0] = (111 + 66 - 171 + 158 ^ 94 + 112 - 86 + 22)
                & (64 + 24 - 19 + 58 ^ (0x76 ^ 0x23) ^ -" ".length());
        // constants[1] is 1, the length of a one-space string. It seeds hashCode, gives the result
        // of equals when the objects match, names the member-name part of a descriptor and indexes
        // fieldTypes for BukkitAPIPlayer.
        constants[1] = " ".length();
        // constants[2] is 2. It is the Cipher mode passed to init (Cipher.DECRYPT_MODE is 2), the
        // split part holding a method descriptor or field type index, the marker length that
        // selects findVirtual, and the fieldTypes slot for long.
        constants[2] = "  ".length();
        // constants[3] is the multiplier applied to the running result before each field's hash is
        // added in hashCode.
        constants[3] = 0x39 ^ 0x56 ^ (0xd6 ^ 0x82);
        // constants[4] is the right-shift distance that folds speed into hashCode; it also serves
        // as a strings and descriptor index, and the two uses do not interact.
        constants[4] = 0x25 ^ 0x20 ^ (7 ^ 0x22);
        // constants[5] is the hash a null field contributes in hashCode and also the size of
        // callSiteDescriptors.
        constants[5] = 54 + 1 - -46 + 65 ^ 64 + 116 - 118 + 79;
        // constants[6] is 3. It is the split part whose length picks the handle kind, the marker
        // length meaning findGetter, the index of the first toString label and the fieldTypes slot
        // for AnimatedSubTitle.Type.
        constants[6] = "   ".length();
        // constants[7] is the marker length that selects findStaticGetter, the fieldTypes slot for
        // XSound and the second toString label.
        constants[7] = 0x19 ^ 0x7f ^ (0xd0 ^ 0xb2);
        // constants[8] is the marker length that selects findSetter, the fieldTypes slot for
        // Runnable and a toString label.
        constants[8] = 56 + 96 - 52 + 28 ^ 74 + 52 - 111 + 118;
        // constants[9] sizes fieldTypes, so every field type index named in a descriptor must be
        // below it; it also indexes a toString label.
        constants[9] = 28 + 95 - 57 + 70 ^ 85 + 83 - 102 + 76;
        constants[10] = 0x86 ^ 0x81;
        // constants[11] is the key length in bytes that decryptTruncatedKey cuts or pads the
        // digest to; Arrays.copyOf truncates a longer digest and zero-pads a shorter one.
        constants[11] = 51 + 115 - 114 + 106 ^ 107 + 39 - 42 + 46;
        constants[12] = 0x88 ^ 0x81;
        constants[13] = 0x68 ^ 0x62;
        constants[14] = 0x23 ^ 0x7c ^ (0x95 ^ 0xc1);
        constants[15] = 0x19 ^ 0x3b ^ (0x76 ^ 0x58);
        constants[16] = 0x6f ^ 0x35 ^ (0x37 ^ 0x60);
        // constants[17] indexes the separator string that the bootstrap method splits each
        // descriptor on, and the last toString label comes just before it.
        constants[17] = 0xe ^ 0;
        constants[18] = 0x12 ^ 6;
        constants[19] = 0x7d ^ 0x72;
        constants[20] = 0x94 ^ 0xb0 ^ (0x88 ^ 0xb0);
        constants[21] = 140 + 17 - 19 + 20 ^ 39 + 59 - 49 + 93;
        constants[22] = 61 + 49 - -24 + 10 ^ 95 + 137 - 125 + 79;
        constants[23] = 0x21 ^ 0x48 ^ (0x1a ^ 0x62);
        constants[24] = 0x16 ^ 4;
        constants[25] = 0x5b ^ 0x11 ^ (0xc9 ^ 0x90);
        constants[26] = 0x40 ^ 0xa ^ (0x55 ^ 0x3a);
        constants[27] = 0x91 ^ 0x84;
        constants[28] = 0x47 ^ 0x2b ^ (0xe0 ^ 0xab);
        constants[29] = 0xbf ^ 0xa9;
        constants[30] = 0x6b ^ 0x7c;
        constants[31] = 0x2e ^ 0x36;
        constants[32] = 0x75 ^ 0x21 ^ (0x10 ^ 0x5d);
        constants[33] = 114 + 127 - 92 + 13 ^ 109 + 122 - 111 + 71;
        constants[34] = 0x15 ^ 0xf;
        constants[35] = 23 + 68 - 73 + 146 ^ 31 + 82 - -44 + 34;
        constants[36] = 0x98 ^ 0xb1 ^ (0x46 ^ 0x65) & ~(0xbd ^ 0x9e);
        constants[37] = 0x28 ^ 0xa;
        constants[38] = 0x19 ^ 0x3a;
        constants[39] = 0x1c ^ 0x4e ^ (0x6a ^ 0x26);
        constants[40] = 142 + 14 - 106 + 100 ^ 96 + 15 - -3 + 23;
        constants[41] = 0xbf ^ 0x9e;
        constants[42] = 0xd ^ 8 ^ (0xb6 ^ 0x97);
        constants[43] = 0x83 ^ 0xa5;
        constants[44] = 0x55 ^ 7 ^ (0xf2 ^ 0x88);
        constants[45] = 0x79 ^ 0x37 ^ (0x22 ^ 0x40);
        constants[46] = 127 + 20 - 108 + 103 ^ 43 + 99 - 128 + 149;
        constants[47] = 0xa9 ^ 0x87;
        constants[48] = 0x86 ^ 0x8c ^ (0x4e ^ 0x6b);
        constants[49] = 0x91 ^ 0xa1;
        constants[50] = 65 + 105 - 28 + 34 ^ 44 + 23 - 49 + 111;
        constants[51] = 0x67 ^ 0x7e ^ (0xb5 ^ 0x9e);
        constants[52] = 0x94 ^ 0xa7;
        constants[53] = 0x74 ^ 0x40;
        constants[54] = 0xf7 ^ 0xc2;
        constants[55] = 0x45 ^ 0x31 ^ (0x37 ^ 0x75);
        constants[56] = 0x65 ^ 0 ^ (0xf ^ 0x5d);
        constants[57] = 0x69 ^ 0x51;
        constants[58] = 0x77 ^ 0x48 ^ (0x15 ^ 0x13);
        // constants[59] sizes strings, so every index the other constants hand to strings must
        // stay below it.
        constants[59] = 2 ^ 0x56 ^ (0x24 ^ 0x4a);
    }

    /**
     * Returns whatever the string getter call site in cell 2 yields; nothing assigns title in the
     * constructor, so it is null until set.
     */
    public String getTitle() {
        return linkGetTitle(this);
    }

    /**
     * Reads speed through cell 3; the constructor stores 2, so that is the result unless something
     * changed it.
     */
    public long getSpeed() {
        return linkGetSpeed(this);
    }

    /**
     * Reads the animation sound through cell 4; it holds the default from cell 66 until replaced,
     * and may be set back to null.
     */
    public XSound getAnimationSound() {
        return linkGetAnimationSound(this);
    }

    /**
     * Reads the finish sound through cell 5; as with the animation sound, the constructor's
     * default holds until a setter or a direct field write replaces it.
     */
    public XSound getFinishSound() {
        return linkGetFinishSound(this);
    }

    /**
     * Mixes the same ten values that equals compares, in the same order, so equal builders hash
     * equally. Each field read and each field hash uses its own call site, separate from the ones
     * behind the getters.
     */
    @Override
    public int hashCode() {
        int PRIME = constants[3];
        // The seed is constants[1], which is 1. Each later step computes result * constants[3]
        // plus that field's hash.
        int result = constants[1];
        long $speed = linkSpeedForHash(this);
        // Worked: with seed 1, multiplier P and shift k, the result after speed is P +
        // (int)((speed >>> k) ^ speed). The int cast keeps only the low 32 bits, so the shifted
        // copy decides which higher bits of speed still reach the hash.
        result = result * constants[3] + (int) ($speed >>> constants[4] ^ $speed);
        Object $apiPlayer = linkApiPlayerForHash(this);
        int apiPlayerBase = result * constants[3];
        int apiPlayerHash;
        // A null field adds constants[5] instead of calling the hash call site, so that site only
        // ever receives non-null values.
        if ($apiPlayer == null) {
            apiPlayerHash = constants[5];
        } else {
            apiPlayerHash = linkHashApiPlayer($apiPlayer);
        }
        // The base is computed before the null test, so the multiply happens exactly once per
        // field either way.
        result = apiPlayerBase + apiPlayerHash;
        Object $title = linkTitleForHash(this);
        int titleBase = result * constants[3];
        int titleHash;
        if ($title == null) {
            titleHash = constants[5];
        } else {
            titleHash = linkHashTitle($title);
        }
        // Same step for title: the running result is multiplied by constants[3], then either the
        // null hash or the linked hash of the string is added.
        result = titleBase + titleHash;
        Object $subTitle = linkSubTitleForHash(this);
        int subTitleBase = result * constants[3];
        int subTitleHash;
        if ($subTitle == null) {
            subTitleHash = constants[5];
        } else {
            subTitleHash = linkHashSubTitle($subTitle);
        }
        result = subTitleBase + subTitleHash;
        Object $prefix = linkPrefixForHash(this);
        int prefixBase = result * constants[3];
        int prefixHash;
        if ($prefix == null) {
            prefixHash = constants[5];
        } else {
            prefixHash = linkHashPrefix($prefix);
        }
        // Prefix and suffix follow subTitle; swapping the order of any two steps changes every
        // hash value, though equal objects would still match.
        result = prefixBase + prefixHash;
        Object $suffix = linkSuffixForHash(this);
        int suffixBase = result * constants[3];
        int suffixHash;
        if ($suffix == null) {
            suffixHash = constants[5];
        } else {
            suffixHash = linkHashSuffix($suffix);
        }
        result = suffixBase + suffixHash;
        Object $type = linkTypeForHash(this);
        int typeBase = result * constants[3];
        int typeHash;
        if ($type == null) {
            typeHash = constants[5];
        } else {
            typeHash = linkHashType($type);
        }
        // The type value reaches its hash call site as an Object, matching objectToIntType.
        result = typeBase + typeHash;
        Object $animationSound = linkAnimationSoundForHash(this);
        int animationSoundBase = result * constants[3];
        int animationSoundHash;
        if ($animationSound == null) {
            animationSoundHash = constants[5];
        } else {
            animationSoundHash = linkHashAnimationSound($animationSound);
        }
        result = animationSoundBase + animationSoundHash;
        Object $finishSound = linkFinishSoundForHash(this);
        int finishSoundBase = result * constants[3];
        int finishSoundHash;
        if ($finishSound == null) {
            finishSoundHash = constants[5];
        } else {
            finishSoundHash = linkHashFinishSound($finishSound);
        }
        // After nine multiply-and-add steps, overflow is normal; int arithmetic wraps silently and
        // the wrapped value is the hash.
        result = finishSoundBase + finishSoundHash;
        Object $finished = linkFinishedForHash(this);
        int finishedBase = result * constants[3];
        int finishedHash;
        if ($finished == null) {
            finishedHash = constants[5];
        } else {
            finishedHash = linkHashFinished($finished);
        }
        // finished is folded in last; its hash comes from the call site in cell 24.
        result = finishedBase + finishedHash;
        return result;
    }

    /**
     * Reads the completion Runnable through cell 25, a separate call site from the one hashCode
     * and build use.
     */
    public Runnable getFinished() {
        return linkGetFinished(this);
    }

    /**
     * Slots are filled in a scattered order, and each is decoded by one of three routines. A
     * routine that fails prints its stack trace and stores null, which later surfaces where that
     * slot is split or appended.
     */
    private static void initStrings() {
        strings = new String[constants[59]];
        // Slots constants[0], constants[1] and constants[2] feed build: the start of the default
        // text, the settings key looked up for it, and its end.
        strings[constants[0]] = decryptTruncatedKey("", "");
        strings[constants[1]] = decryptXor("", "");
        strings[constants[2]] = decryptXor("", "");
        // Slots constants[6] through constants[16] are the labels toString writes before each
        // field and after the last one.
        strings[constants[6]] = decryptTruncatedKey("", "");
        strings[constants[7]] = decryptXor("", "");
        strings[constants[8]] = decryptFullKey("", "");
        strings[constants[9]] = decryptXor("", "");
        strings[constants[10]] = decryptFullKey("", "");
        strings[constants[11]] = decryptFullKey("", "");
        strings[constants[12]] = decryptTruncatedKey("", "");
        strings[constants[13]] = decryptTruncatedKey("", "");
        strings[constants[14]] = decryptFullKey("", "");
        strings[constants[15]] = decryptXor("", "");
        strings[constants[16]] = decryptXor("", "");
        // Slot constants[17] is the separator the bootstrap method splits each descriptor on;
        // String.split reads it as a regular expression, so special characters in it need
        // escaping.
        strings[constants[17]] = decryptXor("", "");
        // From here on the slots are sources that initCallSiteDescriptors copies into descriptor
        // positions; their order here does not matter, only that each one is set before that copy.
        strings[constants[19]] = decryptFullKey("",
                "");
        strings[constants[21]] = decryptTruncatedKey("",
                "");
        strings[constants[23]] = decryptFullKey("",
                "");
        strings[constants[24]] = decryptFullKey("",
                "");
        strings[constants[25]] = decryptFullKey("",
                "");
        // strings[constants[18]] is stored after slots with higher constants indices, yet still
        // before initCallSiteDescriptors reads it, which is all the order requires.
        strings[constants[18]] = decryptTruncatedKey("",
                "");
        strings[constants[27]] = decryptFullKey("",
                "");
        strings[constants[29]] = decryptFullKey("",
                "");
        strings[constants[30]] = decryptTruncatedKey("",
                "");
        strings[constants[31]] = decryptFullKey("",
                "");
        strings[constants[32]] = decryptXor("",
                "");
        strings[constants[34]] = decryptFullKey("",
                "");
        strings[constants[35]] = decryptFullKey("",
                "");
        strings[constants[20]] = decryptFullKey("",
                "");
        strings[constants[33]] = decryptXor("",
                "");
        strings[constants[39]] = decryptTruncatedKey("",
                "");
        strings[constants[40]] = decryptTruncatedKey("",
                "");
        // constants[4] is also the hashCode shift; using it here as a strings index does not
        // affect that use.
        strings[constants[4]] = decryptFullKey("",
                "");
        strings[constants[41]] = decryptTruncatedKey("",
                "");
        strings[constants[37]] = decryptTruncatedKey("",
                "");
        strings[constants[38]] = decryptTruncatedKey("",
                "");
        strings[constants[42]] = decryptTruncatedKey("",
                "");
        strings[constants[26]] = decryptXor("",
                "");
        strings[constants[43]] = decryptXor("",
                "");
        strings[constants[28]] = decryptFullKey("",
                "");
        strings[constants[44]] = decryptFullKey("",
                "");
        strings[constants[36]] = decryptTruncatedKey("",
                "");
        strings[constants[22]] = decryptFullKey("",
                "");
        // constants[5] likewise stands for the null-field hash in hashCode and for a strings index
        // here; the two roles are independent.
        strings[constants[5]] = decryptTruncatedKey("",
                "");
        strings[constants[45]] = decryptFullKey("",
                "");
        strings[constants[46]] = decryptXor("",
                "");
        strings[constants[47]] = decryptTruncatedKey("",
                "");
        strings[constants[48]] = decryptTruncatedKey("",
                "");
        strings[constants[49]] = decryptXor("",
                "");
        strings[constants[50]] = decryptFullKey("",
                "");
        strings[constants[51]] = decryptTruncatedKey("",
                "");
        strings[constants[52]] = decryptTruncatedKey("",
                "");
        strings[constants[53]] = decryptXor("",
                "");
        strings[constants[54]] = decryptTruncatedKey("",
                "");
        strings[constants[55]] = decryptTruncatedKey("",
                "");
        strings[constants[56]] = decryptFullKey("",
                "");
        strings[constants[57]] = decryptFullKey("",
                "");
        strings[constants[58]] = decryptFullKey("",
                "");
    }

    /**
     * Returns true at once for the same object. Otherwise it requires a SubTitleBuilder that
     * passes the linked canEqual check and matches on speed and nine reference fields, in the
     * order hashCode uses. The first mismatch ends the comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            // constants[1] is 1, so this branch yields true.
            return constants[1] != 0;
        }
        // A null argument fails instanceof, so equals(null) returns the mismatch result without
        // touching any call site.
        if (!(o instanceof SubTitleBuilder)) {
            return constants[0] != 0;
        }
        SubTitleBuilder other = (SubTitleBuilder) o;
        // The linked check takes other as its first argument and this as its second; a false
        // result ends the comparison before any field is read.
        if (!linkCanEqual(other, this)) {
            return constants[0] != 0;
        }
        // speed is a primitive long, so it is compared with != rather than through an equals call
        // site.
        if (linkSpeedOfThis(this) != linkSpeedOfOther(other)) {
            return constants[0] != 0;
        }
        Object this$apiPlayer = linkApiPlayerOfThis(this);
        Object other$apiPlayer = linkApiPlayerOfOther(other);
        // Two nulls count as a match. The linked equals runs only when this side is non-null, with
        // this side's value first and the other side's value, which may be null, second.
        if (this$apiPlayer == null) {
            if (other$apiPlayer != null) {
                return constants[0] != 0;
            }
        } else if (!linkApiPlayerEquals(this$apiPlayer, other$apiPlayer)) {
            return constants[0] != 0;
        }
        Object this$title = linkTitleOfThis(this);
        Object other$title = linkTitleOfOther(other);
        // The title follows the same null-safe pattern as apiPlayer: this side null needs the
        // other null too, otherwise the linked equals decides.
        if (this$title == null) {
            if (other$title != null) {
                return constants[0] != 0;
            }
        } else if (!linkTitleEquals(this$title, other$title)) {
            return constants[0] != 0;
        }
        Object this$subTitle = linkSubTitleOfThis(this);
        Object other$subTitle = linkSubTitleOfOther(other);
        if (this$subTitle == null) {
            if (other$subTitle != null) {
                return constants[0] != 0;
            }
        } else if (!linkSubTitleEquals(this$subTitle, other$subTitle)) {
            return constants[0] != 0;
        }
        Object this$prefix = linkPrefixOfThis(this);
        Object other$prefix = linkPrefixOfOther(other);
        if (this$prefix == null) {
            if (other$prefix != null) {
                return constants[0] != 0;
            }
        } else if (!linkPrefixEquals(this$prefix, other$prefix)) {
            return constants[0] != 0;
        }
        Object this$suffix = linkSuffixOfThis(this);
        Object other$suffix = linkSuffixOfOther(other);
        if (this$suffix == null) {
            if (other$suffix != null) {
                return constants[0] != 0;
            }
        } else if (!linkSuffixEquals(this$suffix, other$suffix)) {
            return constants[0] != 0;
        }
        // The type values are read as Objects and compared through the equals call site in cell
        // 46.
        Object this$type = linkTypeOfThis(this);
        Object other$type = linkTypeOfOther(other);
        if (this$type == null) {
            if (other$type != null) {
                return constants[0] != 0;
            }
        } else if (!linkTypeEquals(this$type, other$type)) {
            return constants[0] != 0;
        }
        Object this$animationSound = linkAnimationSoundOfThis(this);
        Object other$animationSound = linkAnimationSoundOfOther(other);
        if (this$animationSound == null) {
            if (other$animationSound != null) {
                return constants[0] != 0;
            }
        } else if (!linkAnimationSoundEquals(this$animationSound, other$animationSound)) {
            return constants[0] != 0;
        }
        Object this$finishSound = linkFinishSoundOfThis(this);
        Object other$finishSound = linkFinishSoundOfOther(other);
        if (this$finishSound == null) {
            if (other$finishSound != null) {
                return constants[0] != 0;
            }
        } else if (!linkFinishSoundEquals(this$finishSound, other$finishSound)) {
            return constants[0] != 0;
        }
        // The Runnable is compared last through cell 55; the outcome for two distinct Runnable
        // objects depends on that call site's target.
        Object this$finished = linkFinishedOfThis(this);
        Object other$finished = linkFinishedOfOther(other);
        if (this$finished == null) {
            if (other$finished != null) {
                return constants[0] != 0;
            }
        } else if (!linkFinishedEquals(this$finished, other$finished)) {
            return constants[0] != 0;
        }
        // Reached only when every field matched; constants[1] is 1, so the result is true.
        return constants[1] != 0;
    }

    /**
     * Stores speed through cell 56 with no check, so zero, negative and very large values are all
     * kept as given.
     */
    public void setSpeed(long speed) {
        linkSetSpeed(this, speed);
    }

    /**
     * Writes title through the string setter call site in cell 57; null is accepted.
     */
    public void setTitle(String title) {
        linkSetTitle(this, title);
    }

    /**
     * Reads prefix through cell 58; null until set, since the constructor does not assign it.
     */
    public String getPrefix() {
        return linkGetPrefix(this);
    }

    /**
     * Reads suffix through cell 59; like prefix, it stays null unless a caller sets it.
     */
    public String getSuffix() {
        return linkGetSuffix(this);
    }

    /**
     * Writes subTitle through cell 60; this cell is separate from the other string setters even
     * though they all share setStringType.
     */
    public void setSubTitle(String subTitle) {
        linkSetSubTitle(this, subTitle);
    }

    /**
     * Returns false for null and for any object that is not a SubTitleBuilder, and true for this
     * class and any subclass.
     */
    public boolean canEqual(Object other) {
        return other instanceof SubTitleBuilder;
    }

    // Bootstrap method for the call sites; a descriptor is owner, member name, method descriptor or
    // field type index, and a marker whose length selects the kind of handle.
    private static CallSite lIIIIlIIlIlll(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument is parsed as a decimal index into callSiteDescriptors; a
            // non-numeric name throws NumberFormatException, which the catch below turns into a
            // null result.
            String[] split = callSiteDescriptors[Integer.parseInt(s)].split(strings[constants[17]]);
            // Part constants[0] names the owner class, which Class.forName loads and initializes
            // if needed.
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // The length of part 3, not its content, picks the handle kind: up to 2 characters
            // mean a method, anything longer means a field.
            int length = split[constants[6]].length();
            // Example: a marker of length 2 gives findVirtual, with part 2 read as a method
            // descriptor; a marker of length 0 or 1 gives findStatic with the same descriptor.
            if (length <= constants[2]) {
                // The descriptor's types are resolved with this class's loader, so project classes
                // named in it must be visible to that loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[2]],
                        SubTitleBuilder.class.getClassLoader());
                if (length == constants[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, part 2 is a number into fieldTypes: for example "2" selects
                // long.class and "3" selects AnimatedSubTitle.Type.class.
                Class typeLookup = fieldTypes[Integer.parseInt(split[constants[2]])];
                // Length 3 finds an instance getter; the lengths in constants[7] and constants[8]
                // select a static getter and an instance setter; any other length falls through to
                // a static setter.
                if (length == constants[6]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[7]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[8]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite's target can never change, so the cell that caches it calls the
            // same member for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure, such as an unknown class, member or descriptor, is printed and becomes
            // null; Linkage.site then rejects the null, and the link method records a
            // BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the key's UTF-8 bytes with a MessageDigest, cuts or zero-pads the digest to
     * constants[11] bytes, uses that as a DES key, and decrypts the Base64 text. Any exception is
     * printed and null is returned.
     */
    private static String decryptTruncatedKey(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[11]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // The mode constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(constants[2], keySpec);
            // Base64 decoding happens before decryption, so input that is not valid Base64 throws
            // IllegalArgumentException, which the catch below also handles.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On failure the caller receives null, and initStrings stores it as it is.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes type through cell 61; the constructor's default from cell 64 is replaced, and null is
     * accepted.
     */
    public void setType(AnimatedSubTitle.Type type) {
        linkSetType(this, type);
    }

    /**
     * Fills the defaults through their own setter call sites before storing the player, so the
     * player is still null while those calls run.
     */
    public SubTitleBuilder(BukkitAPIPlayer apiPlayer) {
        // The default speed of 2 goes through the setter in cell 62, which is separate from
        // setSpeed's cell 56 although both use setSpeedType.
        linkInitSpeed(this, 2L);
        // The default type comes from the no-argument call site in cell 64 and is stored through
        // cell 63.
        linkInitType(this, linkDefaultType());
        // The default animation sound is read from cell 66 and stored through cell 65.
        linkInitAnimationSound(this, linkDefaultAnimationSound());
        // The default finish sound is read from cell 68 and stored through cell 67.
        linkInitFinishSound(this, linkDefaultFinishSound());
        // apiPlayer is final, and MethodHandles.Lookup.findSetter refuses final fields, so it is
        // assigned directly rather than through a call site.
        this.apiPlayer = apiPlayer;
    }

    /**
     * Reads apiPlayer through the getter in cell 69, so the result is the value the constructor
     * stored.
     */
    public BukkitAPIPlayer getApiPlayer() {
        return linkGetApiPlayer(this);
    }

    /**
     * Writes suffix through cell 70; null is accepted, and equals and hashCode handle null.
     */
    public void setSuffix(String suffix) {
        linkSetSuffix(this, suffix);
    }

    /**
     * Base64-decodes the text and reads the bytes as UTF-8. It then XORs each resulting char with
     * the key char at the same position modulo the key length, so the key repeats over the text.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and index both start at constants[0] and advance together on every pass, so
        // they stay equal throughout the loop.
        int keyIndex = constants[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            // Example: with a three-char key, the fourth char (position 3) uses key char 3 % 3 = 0
            // again. A non-empty text with an empty key divides by zero here and throws
            // ArithmeticException, which this method does not catch.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
        }
        // The XOR works on UTF-16 chars after decoding, not on the raw bytes, so the result is a
        // string of those XORed chars.
        return String.valueOf(sb);
    }

    /**
     * Appends a label and then a value for apiPlayer, title, subTitle, prefix, suffix, speed,
     * type, animationSound, finishSound and finished, then the closing string. The innermost call
     * runs first, so reading the nesting from the inside out gives the output order.
     */
    @Override
    public String toString() {
        // Labels come from strings[constants[6]] to strings[constants[16]]. Speed goes through the
        // long append in cell 81; the player, type, sounds and Runnable go through the Object
        // append, so null values reach that call site as they are.
        return linkToString(linkAppendClosing(linkAppendFinished(linkAppendFinishedLabel(linkAppendFinishSound(linkAppendFinishSoundLabel(linkAppendAnimationSound(linkAppendAnimationSoundLabel(linkAppendType(linkAppendTypeLabel(linkAppendSpeed(linkAppendSpeedLabel(linkAppendSuffix(linkAppendSuffixLabel(linkAppendPrefix(linkAppendPrefixLabel(linkAppendSubTitle(linkAppendSubTitleLabel(linkAppendTitle(linkAppendTitleLabel(linkAppendApiPlayer(linkAppendApiPlayerLabel(new StringBuilder(),
                strings[constants[6]]), linkApiPlayerForString(this)), strings[constants[7]]), linkTitleForString(this)),
                strings[constants[8]]), linkSubTitleForString(this)), strings[constants[9]]), linkPrefixForString(this)),
                strings[constants[10]]), linkSuffixForString(this)), strings[constants[11]]), linkSpeedForString(this)),
                strings[constants[12]]), linkTypeForString(this)), strings[constants[13]]), linkAnimationSoundForString(this)),
                strings[constants[14]]), linkFinishSoundForString(this)), strings[constants[15]]), linkFinishedForString(this)),
                strings[constants[16]]));
    }

    /**
     * Works like decryptTruncatedKey, but the whole digest becomes the key, so the digest length
     * must suit the chosen cipher. If init rejects the key, the exception is printed and null is
     * returned.
     */
    private static String decryptFullKey(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // The same decrypt mode as the truncated-key routine: constants[2], which is 2.
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public AnimatedSubTitle build() {
        // The String read through cell 103 is filled only when it is null, so a value set earlier
        // wins and later calls to build reuse the first computed text.
        if (linkGetDefaultedText(this) == null) {
            // The new value is the start text, then a setting string, then the end text. The
            // setting comes from this builder's BukkitAPIPlayer, converted to APIPlayer, then to
            // its SettingsObject, read under the key strings[constants[1]].
            linkSetDefaultedText(this,
                    linkDefaultTextToString(linkAppendDefaultTextEnd(linkAppendDefaultTextSetting(linkAppendDefaultTextStart(new StringBuilder(), strings[constants[0]]),
                    linkSettingValue(linkPlayerSettings(linkBaseApiPlayer(linkApiPlayerForSetting(this))), strings[constants[1]])),
                    strings[constants[2]])));
        }
        // Each of the four texts goes through a (BukkitAPIPlayer, String) call site together with
        // the player. Arguments are evaluated left to right, so the player, texts one to four,
        // speed, type, the two sounds and finished are read in that order.
        return new AnimatedSubTitle(linkApiPlayerForBuild(this), linkFormatFirstText(linkApiPlayerForFirstText(this), linkFirstText(this)),
                linkFormatSecondText(linkApiPlayerForSecondText(this), linkSecondText(this)), linkFormatThirdText(linkApiPlayerForThirdText(this), linkThirdText(this)),
                linkFormatFourthText(linkApiPlayerForFourthText(this), linkFourthText(this)), linkSpeedForBuild(this), linkTypeForBuild(this), linkAnimationSoundForBuild(this),
                linkFinishSoundForBuild(this), linkFinishedForBuild(this));
    }

    /**
     * Writes prefix through cell 131; because the field is public, a direct write bypasses this
     * call site.
     */
    public void setPrefix(String prefix) {
        linkSetPrefix(this, prefix);
    }

    /**
     * Reads type through cell 132; it is the default from cell 64 until changed.
     */
    public AnimatedSubTitle.Type getType() {
        return linkGetType(this);
    }

    /**
     * Writes the animation sound through cell 133; null is accepted and shows up in equals,
     * hashCode and toString as null.
     */
    public void setAnimationSound(XSound animationSound) {
        linkSetAnimationSound(this, animationSound);
    }

    /**
     * Reads subTitle through cell 134; this is a different cell from the one hashCode and equals
     * use for the same field.
     */
    public String getSubTitle() {
        return linkGetSubTitle(this);
    }

    /**
     * Copies decoded strings into descriptor slots by index, then builds fieldTypes. It needs both
     * constants and strings filled, which the static block ensures by calling it last.
     */
    private static void initCallSiteDescriptors() {
        // The array is sized by constants[5]; any call-site number the bootstrap receives must
        // name a slot filled below, or split is called on null.
        callSiteDescriptors = new String[constants[5]];
        // Source and target indices differ, so a descriptor's slot in this array is not the slot
        // it had in strings.
        callSiteDescriptors[constants[18]] = strings[constants[19]];
        callSiteDescriptors[constants[20]] = strings[constants[21]];
        callSiteDescriptors[constants[22]] = strings[constants[23]];
        callSiteDescriptors[constants[0]] = strings[constants[24]];
        callSiteDescriptors[constants[10]] = strings[constants[25]];
        callSiteDescriptors[constants[6]] = strings[constants[18]];
        callSiteDescriptors[constants[26]] = strings[constants[27]];
        callSiteDescriptors[constants[28]] = strings[constants[29]];
        callSiteDescriptors[constants[25]] = strings[constants[30]];
        callSiteDescriptors[constants[7]] = strings[constants[31]];
        callSiteDescriptors[constants[30]] = strings[constants[32]];
        callSiteDescriptors[constants[33]] = strings[constants[34]];
        callSiteDescriptors[constants[34]] = strings[constants[35]];
        callSiteDescriptors[constants[36]] = strings[constants[20]];
        callSiteDescriptors[constants[37]] = strings[constants[33]];
        callSiteDescriptors[constants[38]] = strings[constants[39]];
        callSiteDescriptors[constants[39]] = strings[constants[40]];
        callSiteDescriptors[constants[40]] = strings[constants[4]];
        callSiteDescriptors[constants[13]] = strings[constants[41]];
        callSiteDescriptors[constants[41]] = strings[constants[37]];
        callSiteDescriptors[constants[24]] = strings[constants[38]];
        callSiteDescriptors[constants[8]] = strings[constants[42]];
        callSiteDescriptors[constants[32]] = strings[constants[26]];
        callSiteDescriptors[constants[11]] = strings[constants[43]];
        callSiteDescriptors[constants[9]] = strings[constants[28]];
        callSiteDescriptors[constants[4]] = strings[constants[44]];
        callSiteDescriptors[constants[15]] = strings[constants[36]];
        callSiteDescriptors[constants[31]] = strings[constants[22]];
        callSiteDescriptors[constants[29]] = strings[constants[5]];
        callSiteDescriptors[constants[12]] = strings[constants[45]];
        callSiteDescriptors[constants[2]] = strings[constants[46]];
        callSiteDescriptors[constants[43]] = strings[constants[47]];
        callSiteDescriptors[constants[42]] = strings[constants[48]];
        callSiteDescriptors[constants[21]] = strings[constants[49]];
        callSiteDescriptors[constants[14]] = strings[constants[50]];
        callSiteDescriptors[constants[44]] = strings[constants[51]];
        callSiteDescriptors[constants[35]] = strings[constants[52]];
        callSiteDescriptors[constants[23]] = strings[constants[53]];
        callSiteDescriptors[constants[27]] = strings[constants[54]];
        callSiteDescriptors[constants[19]] = strings[constants[55]];
        callSiteDescriptors[constants[1]] = strings[constants[56]];
        callSiteDescriptors[constants[17]] = strings[constants[57]];
        callSiteDescriptors[constants[16]] = strings[constants[58]];
        // fieldTypes has constants[9] slots; a field descriptor's third part names one of the six
        // filled below by number.
        fieldTypes = new Class[constants[9]];
        // Index 2 holds long.class, so a field descriptor with "2" in its third part links a long
        // field, such as the one behind the speed call sites.
        fieldTypes[constants[2]] = long.class;
        fieldTypes[constants[6]] = AnimatedSubTitle.Type.class;
        fieldTypes[constants[7]] = XSound.class;
        // Index constants[0] holds String.class, the type of the five text fields.
        fieldTypes[constants[0]] = String.class;
        fieldTypes[constants[1]] = BukkitAPIPlayer.class;
        fieldTypes[constants[8]] = Runnable.class;
    }

    /**
     * Writes the finish sound through cell 135, the last of the 136 cells.
     */
    public void setFinishSound(XSound finishSound) {
        linkSetFinishSound(this, finishSound);
    }

    /**
     * Resolves cell 0 on the first call and then only reads the cached result. Every link method
     * below follows this same shape, differing only in cell number, expected type and argument
     * list.
     */
    private static void linkSetFinished(SubTitleBuilder builder, Runnable value) {
        // The read is not synchronized, so two threads can both see null and both link; keep
        // stores only the first result, and both then use that one.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Passes the bootstrap handle, a Lookup of this class, a name and the expected
                // type; Linkage.site checks that the resulting target type equals setFinishedType.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setFinishedType()), null);
            } catch (LinkageError error) {
                // A failed link is cached too, so every later call rethrows the same LinkageError
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the call's static types to equal the target type exactly, here
        // (SubTitleBuilder, Runnable)void, which the check in Linkage.site guarantees; get()
        // throws any cached error first.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked or unchecked, is rethrown unchanged by
            // Linkage.pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up and caches in cell 1 a static method of this class with bootstrapType's signature.
     * Each link method calls this only while linking its own cell, never afterwards.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(SubTitleBuilder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become the matching linkage error; for example,
                // NoSuchMethodException becomes NoSuchMethodError, so callers only have to handle
                // LinkageError.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // A cached failure is rethrown here on every call, so each later link attempt fails the
        // same way.
        return (MethodHandle) linked.get();
    }

    /**
     * Builds (Lookup, String, MethodType)CallSite, the parameter and return types of
     * lIIIIlIIlIlll, which findStatic must match exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (SubTitleBuilder, Runnable)void, the expected type for cell 0; Linkage.site rejects any call
     * site whose target differs.
     */
    private static MethodType setFinishedType() {
        Class<?>[] parameters = {SubTitleBuilder.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2 for getTitle, with the expected type stringGetterType.
     */
    private static String linkGetTitle(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The (String) cast sets the call's return type, which invokeExact checks against the
            // target; without the cast, the call would expect Object and throw
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SubTitleBuilder)String, shared by every cell that reads a String from a builder: the
     * getters, the hash and equals reads, the toString reads and build's text reads.
     */
    private static MethodType stringGetterType() {
        Class<?>[] parameters = {SubTitleBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 3 for getSpeed; the (long) cast below keeps the primitive return type, so the call
     * matches longGetterType exactly and nothing is boxed.
     */
    private static long linkGetSpeed(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SubTitleBuilder)long, shared by the speed reads in cells 3, 6, 27, 28, 98 and 126.
     */
    private static MethodType longGetterType() {
        Class<?>[] parameters = {SubTitleBuilder.class};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Cell 4 for getAnimationSound, using the XSound getter type.
     */
    private static XSound linkGetAnimationSound(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SubTitleBuilder)XSound, shared by every cell that reads either sound from a builder.
     */
    private static MethodType xSoundGetterType() {
        Class<?>[] parameters = {SubTitleBuilder.class};
        return MethodType.methodType(XSound.class, parameters);
    }

    /**
     * Cell 5 for getFinishSound; it has its own cell even though its expected type is the same as
     * cell 4's.
     */
    private static XSound linkGetFinishSound(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6 for hashCode's speed read; it is separate from cell 3, so this call site links on its
     * own the first time hashCode runs.
     */
    private static long linkSpeedForHash(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7 for hashCode's player read; the result is held as Object and then tested for null.
     */
    private static BukkitAPIPlayer linkApiPlayerForHash(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SubTitleBuilder)BukkitAPIPlayer, shared by every cell that reads the player from a builder.
     */
    private static MethodType apiPlayerGetterType() {
        Class<?>[] parameters = {SubTitleBuilder.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Cell 8 hashes the player; hashCode calls it only with a non-null value, passed as Object.
     */
    private static int linkHashApiPlayer(Object value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object)int, shared by the nine hash cells 8, 10, 12, 14, 16, 18, 20, 22 and 24; values
     * arrive as Object, so the target must accept Object.
     */
    private static MethodType objectToIntType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 9 for hashCode's title read.
     */
    private static String linkTitleForHash(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10 hashes a non-null title, passed as Object.
     */
    private static int linkHashTitle(Object value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11 for hashCode's subTitle read.
     */
    private static String linkSubTitleForHash(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12 hashes a non-null subTitle.
     */
    private static int linkHashSubTitle(Object value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13 for hashCode's prefix read.
     */
    private static String linkPrefixForHash(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14 hashes a non-null prefix.
     */
    private static int linkHashPrefix(Object value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15 for hashCode's suffix read.
     */
    private static String linkSuffixForHash(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16 hashes a non-null suffix.
     */
    private static int linkHashSuffix(Object value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17 for hashCode's type read, using typeGetterType.
     */
    private static AnimatedSubTitle.Type linkTypeForHash(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (AnimatedSubTitle.Type) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SubTitleBuilder)AnimatedSubTitle.Type, shared by the type reads in cells 17, 44, 45, 99,
     * 127 and 132.
     */
    private static MethodType typeGetterType() {
        Class<?>[] parameters = {SubTitleBuilder.class};
        return MethodType.methodType(AnimatedSubTitle.Type.class, parameters);
    }

    /**
     * Cell 18 hashes a non-null type value.
     */
    private static int linkHashType(Object value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19 for hashCode's animation sound read.
     */
    private static XSound linkAnimationSoundForHash(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20 hashes a non-null animation sound.
     */
    private static int linkHashAnimationSound(Object value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21 for hashCode's finish sound read.
     */
    private static XSound linkFinishSoundForHash(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22 hashes a non-null finish sound.
     */
    private static int linkHashFinishSound(Object value) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23 for hashCode's Runnable read, using runnableGetterType.
     */
    private static Runnable linkFinishedForHash(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runnableGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Runnable) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SubTitleBuilder)Runnable, shared by cells 23, 25, 53, 54, 102 and 130.
     */
    private static MethodType runnableGetterType() {
        Class<?>[] parameters = {SubTitleBuilder.class};
        return MethodType.methodType(Runnable.class, parameters);
    }

    /**
     * Cell 24 hashes a non-null Runnable; it is the last step of hashCode.
     */
    private static int linkHashFinished(Object value) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25 for getFinished; it is kept apart from the hash, equals, toString and build reads of
     * the same field.
     */
    private static Runnable linkGetFinished(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runnableGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Runnable) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26 for the canEqual check in equals; its first argument is typed SubTitleBuilder, so
     * equals casts other before calling it.
     */
    private static boolean linkCanEqual(SubTitleBuilder builder, Object value) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SubTitleBuilder, Object)boolean, the expected type of cell 26 alone.
     */
    private static MethodType canEqualType() {
        Class<?>[] parameters = {SubTitleBuilder.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 27 reads this builder's speed for equals.
     */
    private static long linkSpeedOfThis(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28 reads the other builder's speed; it is a separate cell from 27 although the type is
     * the same.
     */
    private static long linkSpeedOfOther(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29 reads this builder's player for equals.
     */
    private static BukkitAPIPlayer linkApiPlayerOfThis(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30 reads the other builder's player; the result may be null and is compared only
     * through cell 31.
     */
    private static BukkitAPIPlayer linkApiPlayerOfOther(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31 compares two players; equals calls it only when the left value is non-null, and the
     * right value may be null.
     */
    private static boolean linkApiPlayerEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsObjectsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object, Object)boolean, shared by the nine comparison cells 31, 34, 37, 40, 43, 46, 49, 52
     * and 55.
     */
    private static MethodType equalsObjectsType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 32 reads this builder's title for equals.
     */
    private static String linkTitleOfThis(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33 reads the other builder's title for equals.
     */
    private static String linkTitleOfOther(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34 compares two titles, with the left one non-null.
     */
    private static boolean linkTitleEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsObjectsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35 reads this builder's subTitle for equals.
     */
    private static String linkSubTitleOfThis(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36 reads the other builder's subTitle for equals.
     */
    private static String linkSubTitleOfOther(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37 compares two subTitles, with the left one non-null.
     */
    private static boolean linkSubTitleEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsObjectsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38 reads this builder's prefix for equals.
     */
    private static String linkPrefixOfThis(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39 reads the other builder's prefix for equals.
     */
    private static String linkPrefixOfOther(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40 compares two prefixes, with the left one non-null.
     */
    private static boolean linkPrefixEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsObjectsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41 reads this builder's suffix for equals.
     */
    private static String linkSuffixOfThis(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42 reads the other builder's suffix for equals.
     */
    private static String linkSuffixOfOther(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43 compares two suffixes, with the left one non-null.
     */
    private static boolean linkSuffixEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsObjectsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44 reads this builder's type for equals.
     */
    private static AnimatedSubTitle.Type linkTypeOfThis(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (AnimatedSubTitle.Type) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45 reads the other builder's type for equals.
     */
    private static AnimatedSubTitle.Type linkTypeOfOther(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (AnimatedSubTitle.Type) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46 compares two type values, with the left one non-null.
     */
    private static boolean linkTypeEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsObjectsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47 reads this builder's animation sound for equals.
     */
    private static XSound linkAnimationSoundOfThis(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48 reads the other builder's animation sound for equals.
     */
    private static XSound linkAnimationSoundOfOther(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49 compares two animation sounds, with the left one non-null.
     */
    private static boolean linkAnimationSoundEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsObjectsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50 reads this builder's finish sound for equals.
     */
    private static XSound linkFinishSoundOfThis(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51 reads the other builder's finish sound for equals.
     */
    private static XSound linkFinishSoundOfOther(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52 compares two finish sounds, with the left one non-null.
     */
    private static boolean linkFinishSoundEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsObjectsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53 reads this builder's Runnable for equals.
     */
    private static Runnable linkFinishedOfThis(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runnableGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (Runnable) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54 reads the other builder's Runnable for equals.
     */
    private static Runnable linkFinishedOfOther(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runnableGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (Runnable) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55 compares two Runnables; it is the final check before equals returns true.
     */
    private static boolean linkFinishedEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsObjectsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56 writes speed for setSpeed; the value stays a primitive long all the way to the
     * target.
     */
    private static void linkSetSpeed(SubTitleBuilder builder, long value) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setSpeedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        // invokeExact here has a void result, so the call must not be used as a value or its type
        // would no longer match setSpeedType.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SubTitleBuilder, long)void, shared by setSpeed's cell 56 and the constructor's cell 62.
     */
    private static MethodType setSpeedType() {
        Class<?>[] parameters = {SubTitleBuilder.class, long.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 57 writes title for setTitle.
     */
    private static void linkSetTitle(SubTitleBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SubTitleBuilder, String)void, shared by every String write: cells 57, 60, 70, 104 and 131.
     */
    private static MethodType setStringType() {
        Class<?>[] parameters = {SubTitleBuilder.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 58 reads prefix for getPrefix.
     */
    private static String linkGetPrefix(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59 reads suffix for getSuffix.
     */
    private static String linkGetSuffix(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60 writes subTitle for setSubTitle.
     */
    private static void linkSetSubTitle(SubTitleBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61 writes type for setType.
     */
    private static void linkSetType(SubTitleBuilder builder, AnimatedSubTitle.Type value) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SubTitleBuilder, AnimatedSubTitle.Type)void, shared by cells 61 and 63.
     */
    private static MethodType setTypeType() {
        Class<?>[] parameters = {SubTitleBuilder.class, AnimatedSubTitle.Type.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 62 stores the constructor's default speed of 2.
     */
    private static void linkInitSpeed(SubTitleBuilder builder, long value) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setSpeedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63 stores the constructor's default type.
     */
    private static void linkInitType(SubTitleBuilder builder, AnimatedSubTitle.Type value) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64 takes no arguments and yields the default type; with no receiver, its descriptor
     * must resolve to a static method or a static getter.
     */
    private static AnimatedSubTitle.Type linkDefaultType() {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", defaultTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            // An empty invokeExact matches the zero-parameter defaultTypeType; the cast fixes the
            // return type to AnimatedSubTitle.Type.
            return (AnimatedSubTitle.Type) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ()AnimatedSubTitle.Type, used only by cell 64.
     */
    private static MethodType defaultTypeType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(AnimatedSubTitle.Type.class, parameters);
    }

    /**
     * Cell 65 stores the default animation sound during construction.
     */
    private static void linkInitAnimationSound(SubTitleBuilder builder, XSound value) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setXSoundType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SubTitleBuilder, XSound)void, shared by the sound writes in cells 65, 67, 133 and 135.
     */
    private static MethodType setXSoundType() {
        Class<?>[] parameters = {SubTitleBuilder.class, XSound.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 66 yields the default animation sound with no arguments.
     */
    private static XSound linkDefaultAnimationSound() {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", defaultXSoundType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ()XSound, shared by the two default-sound cells, 66 and 68.
     */
    private static MethodType defaultXSoundType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(XSound.class, parameters);
    }

    /**
     * Cell 67 stores the default finish sound during construction.
     */
    private static void linkInitFinishSound(SubTitleBuilder builder, XSound value) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setXSoundType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68 yields the default finish sound with no arguments.
     */
    private static XSound linkDefaultFinishSound() {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", defaultXSoundType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69 reads apiPlayer for getApiPlayer.
     */
    private static BukkitAPIPlayer linkGetApiPlayer(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 70 writes suffix for setSuffix.
     */
    private static void linkSetSuffix(SubTitleBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 71 turns toString's finished StringBuilder into the returned String.
     */
    private static String linkToString(StringBuilder sb) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder)String, shared by cells 71 and 105, the final step of toString and of build's
     * default text.
     */
    private static MethodType builderToStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 72 appends the closing string, the last append in toString.
     */
    private static StringBuilder linkAppendClosing(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder, String)StringBuilder; each append returns the builder so that the next
     * nested call can continue on it.
     */
    private static MethodType appendStringType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 73 appends the Runnable as an Object.
     */
    private static StringBuilder linkAppendFinished(StringBuilder sb, Object value) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder, Object)StringBuilder, used for the player, type, sounds and Runnable in
     * toString.
     */
    private static MethodType appendObjectType() {
        Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 74 appends the label before the Runnable.
     */
    private static StringBuilder linkAppendFinishedLabel(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 75 appends the finish sound as an Object.
     */
    private static StringBuilder linkAppendFinishSound(StringBuilder sb, Object value) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 76 appends the label before the finish sound.
     */
    private static StringBuilder linkAppendFinishSoundLabel(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 77 appends the animation sound as an Object.
     */
    private static StringBuilder linkAppendAnimationSound(StringBuilder sb, Object value) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 78 appends the label before the animation sound.
     */
    private static StringBuilder linkAppendAnimationSoundLabel(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 79 appends the type value as an Object.
     */
    private static StringBuilder linkAppendType(StringBuilder sb, Object value) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 80 appends the label before the type value.
     */
    private static StringBuilder linkAppendTypeLabel(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 81 appends speed; it takes a long, so the value is not boxed on the way in.
     */
    private static StringBuilder linkAppendSpeed(StringBuilder sb, long value) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendLongType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder, long)StringBuilder, used only by cell 81.
     */
    private static MethodType appendLongType() {
        Class<?>[] parameters = {StringBuilder.class, long.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 82 appends the label before speed.
     */
    private static StringBuilder linkAppendSpeedLabel(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 83 appends suffix through the String form of append.
     */
    private static StringBuilder linkAppendSuffix(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 84 appends the label before suffix.
     */
    private static StringBuilder linkAppendSuffixLabel(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 85 appends prefix.
     */
    private static StringBuilder linkAppendPrefix(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 86 appends the label before prefix.
     */
    private static StringBuilder linkAppendPrefixLabel(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 87 appends subTitle.
     */
    private static StringBuilder linkAppendSubTitle(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 88 appends the label before subTitle.
     */
    private static StringBuilder linkAppendSubTitleLabel(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 89 appends title.
     */
    private static StringBuilder linkAppendTitle(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 90 appends the label before title.
     */
    private static StringBuilder linkAppendTitleLabel(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 91 appends the player as an Object.
     */
    private static StringBuilder linkAppendApiPlayer(StringBuilder sb, Object value) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 92 appends the first label to the fresh StringBuilder; it is the innermost call in
     * toString, so it runs first.
     */
    private static StringBuilder linkAppendApiPlayerLabel(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 93 reads the player for toString.
     */
    private static BukkitAPIPlayer linkApiPlayerForString(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 94 reads title for toString.
     */
    private static String linkTitleForString(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.keep(94, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(94, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 95 reads subTitle for toString.
     */
    private static String linkSubTitleForString(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.keep(95, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(95, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 96 reads prefix for toString.
     */
    private static String linkPrefixForString(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.keep(96, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(96, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 97 reads suffix for toString.
     */
    private static String linkSuffixForString(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.keep(97, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(97, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 98 reads speed for toString.
     */
    private static long linkSpeedForString(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.keep(98, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(98, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 99 reads type for toString.
     */
    private static AnimatedSubTitle.Type linkTypeForString(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage.keep(99, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(99, null, error);
            }
        }
        try {
            return (AnimatedSubTitle.Type) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 100 reads the animation sound for toString.
     */
    private static XSound linkAnimationSoundForString(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.keep(100, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(100, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 101 reads the finish sound for toString.
     */
    private static XSound linkFinishSoundForString(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.keep(101, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(101, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 102 reads the Runnable for toString.
     */
    private static Runnable linkFinishedForString(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.keep(102, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runnableGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(102, null, error);
            }
        }
        try {
            return (Runnable) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 103 reads the String field that build fills only when it is null.
     */
    private static String linkGetDefaultedText(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.keep(103, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(103, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 104 stores build's computed default text into that field.
     */
    private static void linkSetDefaultedText(SubTitleBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.keep(104, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(104, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 105 turns the default-text StringBuilder into a String.
     */
    private static String linkDefaultTextToString(StringBuilder sb) {
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.keep(105, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(105, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 106 appends the end piece, strings[constants[2]], last.
     */
    private static StringBuilder linkAppendDefaultTextEnd(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage.keep(106, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(106, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 107 appends the value read from the player's settings; a null setting reaches this call
     * site as null.
     */
    private static StringBuilder linkAppendDefaultTextSetting(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage.keep(107, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(107, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 108 appends the start piece, strings[constants[0]], to a fresh StringBuilder.
     */
    private static StringBuilder linkAppendDefaultTextStart(StringBuilder sb, String value) {
        Linkage linked = Linkage.cells.get(108);
        if (linked == null) {
            try {
                linked = Linkage.keep(108, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(108, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 109 reads a String from a SettingsObject under the given key.
     */
    private static String linkSettingValue(SettingsObject settings, String key) {
        Linkage linked = Linkage.cells.get(109);
        if (linked == null) {
            try {
                linked = Linkage.keep(109, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(109, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (SettingsObject, String)String, used only by cell 109.
     */
    private static MethodType settingsStringType() {
        Class<?>[] parameters = {SettingsObject.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 110 obtains a SettingsObject from an APIPlayer.
     */
    private static SettingsObject linkPlayerSettings(APIPlayer player) {
        Linkage linked = Linkage.cells.get(110);
        if (linked == null) {
            try {
                linked = Linkage.keep(110, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsForPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(110, null, error);
            }
        }
        try {
            return (SettingsObject) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (APIPlayer)SettingsObject, used only by cell 110.
     */
    private static MethodType settingsForPlayerType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(SettingsObject.class, parameters);
    }

    /**
     * Cell 111 turns a BukkitAPIPlayer into an APIPlayer, so that its settings can be reached
     * through cell 110.
     */
    private static APIPlayer linkBaseApiPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(111);
        if (linked == null) {
            try {
                linked = Linkage.keep(111, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerOfBukkitType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(111, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitAPIPlayer)APIPlayer, used only by cell 111.
     */
    private static MethodType apiPlayerOfBukkitType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 112 reads the player that the settings lookup in build starts from.
     */
    private static BukkitAPIPlayer linkApiPlayerForSetting(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(112);
        if (linked == null) {
            try {
                linked = Linkage.keep(112, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(112, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 113 reads the player passed as AnimatedSubTitle's first argument.
     */
    private static BukkitAPIPlayer linkApiPlayerForBuild(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(113);
        if (linked == null) {
            try {
                linked = Linkage.keep(113, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(113, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 114 combines the player with the first text to produce the first String argument.
     */
    private static String linkFormatFirstText(BukkitAPIPlayer player, String value) {
        Linkage linked = Linkage.cells.get(114);
        if (linked == null) {
            try {
                linked = Linkage.keep(114, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(114, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitAPIPlayer, String)String, shared by the four text-formatting cells 114, 117, 120 and
     * 123.
     */
    private static MethodType playerStringType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 115 reads the player for the first text.
     */
    private static BukkitAPIPlayer linkApiPlayerForFirstText(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(115);
        if (linked == null) {
            try {
                linked = Linkage.keep(115, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(115, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 116 reads the first text from this builder.
     */
    private static String linkFirstText(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(116);
        if (linked == null) {
            try {
                linked = Linkage.keep(116, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(116, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 117 combines the player with the second text.
     */
    private static String linkFormatSecondText(BukkitAPIPlayer player, String value) {
        Linkage linked = Linkage.cells.get(117);
        if (linked == null) {
            try {
                linked = Linkage.keep(117, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(117, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 118 reads the player for the second text.
     */
    private static BukkitAPIPlayer linkApiPlayerForSecondText(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(118);
        if (linked == null) {
            try {
                linked = Linkage.keep(118, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(118, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 119 reads the second text from this builder.
     */
    private static String linkSecondText(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(119);
        if (linked == null) {
            try {
                linked = Linkage.keep(119, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(119, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 120 combines the player with the third text.
     */
    private static String linkFormatThirdText(BukkitAPIPlayer player, String value) {
        Linkage linked = Linkage.cells.get(120);
        if (linked == null) {
            try {
                linked = Linkage.keep(120, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(120, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 121 reads the player for the third text.
     */
    private static BukkitAPIPlayer linkApiPlayerForThirdText(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(121);
        if (linked == null) {
            try {
                linked = Linkage.keep(121, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(121, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 122 reads the third text from this builder.
     */
    private static String linkThirdText(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(122);
        if (linked == null) {
            try {
                linked = Linkage.keep(122, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(122, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 123 combines the player with the fourth text.
     */
    private static String linkFormatFourthText(BukkitAPIPlayer player, String value) {
        Linkage linked = Linkage.cells.get(123);
        if (linked == null) {
            try {
                linked = Linkage.keep(123, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(123, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 124 reads the player for the fourth text.
     */
    private static BukkitAPIPlayer linkApiPlayerForFourthText(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(124);
        if (linked == null) {
            try {
                linked = Linkage.keep(124, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(124, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 125 reads the fourth text from this builder.
     */
    private static String linkFourthText(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(125);
        if (linked == null) {
            try {
                linked = Linkage.keep(125, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(125, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 126 reads speed for build.
     */
    private static long linkSpeedForBuild(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(126);
        if (linked == null) {
            try {
                linked = Linkage.keep(126, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(126, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 127 reads type for build.
     */
    private static AnimatedSubTitle.Type linkTypeForBuild(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(127);
        if (linked == null) {
            try {
                linked = Linkage.keep(127, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(127, null, error);
            }
        }
        try {
            return (AnimatedSubTitle.Type) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 128 reads the animation sound for build.
     */
    private static XSound linkAnimationSoundForBuild(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(128);
        if (linked == null) {
            try {
                linked = Linkage.keep(128, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(128, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 129 reads the finish sound for build.
     */
    private static XSound linkFinishSoundForBuild(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(129);
        if (linked == null) {
            try {
                linked = Linkage.keep(129, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", xSoundGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(129, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 130 reads the Runnable for build, AnimatedSubTitle's last argument.
     */
    private static Runnable linkFinishedForBuild(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(130);
        if (linked == null) {
            try {
                linked = Linkage.keep(130, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runnableGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(130, null, error);
            }
        }
        try {
            return (Runnable) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 131 writes prefix for setPrefix.
     */
    private static void linkSetPrefix(SubTitleBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(131);
        if (linked == null) {
            try {
                linked = Linkage.keep(131, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(131, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 132 reads type for getType.
     */
    private static AnimatedSubTitle.Type linkGetType(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(132);
        if (linked == null) {
            try {
                linked = Linkage.keep(132, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(132, null, error);
            }
        }
        try {
            return (AnimatedSubTitle.Type) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 133 writes the animation sound for setAnimationSound.
     */
    private static void linkSetAnimationSound(SubTitleBuilder builder, XSound value) {
        Linkage linked = Linkage.cells.get(133);
        if (linked == null) {
            try {
                linked = Linkage.keep(133, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setXSoundType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(133, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 134 reads subTitle for getSubTitle.
     */
    private static String linkGetSubTitle(SubTitleBuilder builder) {
        Linkage linked = Linkage.cells.get(134);
        if (linked == null) {
            try {
                linked = Linkage.keep(134, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(134, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 135 writes the finish sound for setFinishSound.
     */
    private static void linkSetFinishSound(SubTitleBuilder builder, XSound value) {
        Linkage linked = Linkage.cells.get(135);
        if (linked == null) {
            try {
                linked = Linkage.keep(135, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setXSoundType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(135, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Links every call site once and keeps either the result or the linkage error per cell.
    private static final class Linkage {
        /**
         * Per-slot volatile reads and compareAndSet make a Linkage stored by one thread visible to
         * all the others. The 136 slots cover cells 0 through 135, each used by exactly one method
         * of this class.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(136);
        /**
         * Holds the CallSite, or for cell 1 the bootstrap MethodHandle, when linking succeeded;
         * null when it failed.
         */
        final Object value;
        /**
         * Holds the linking failure; exactly one of value and error is meant to matter, and get()
         * checks error first.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new Linkage only if the cell is still empty, then returns whatever the cell
         * holds. Racing threads therefore share the first stored result, and a later arrival's
         * value is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error, the same instance on every call, so its stack trace points at
         * the first failed link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap the way the JVM links invokedynamic: the arguments are a Lookup, a
         * name and the expected type, and the result must be a CallSite whose target has exactly
         * that type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null result fails this test as well, which covers the bootstrap method
                // returning null after printing an error.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType each link method passes; a mismatch would only
                // fail later inside invokeExact, so it is rejected here at link time.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Any other throwable is wrapped in BootstrapMethodError, itself a LinkageError,
                // so the catch block in each link method stores it.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. It runs the bootstrap, then passes the result through an identity handle for
         * the class in arguments[2], so that invoke converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError so that cell 1 can store it like any other
         * linking failure.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError wrapped as the cause is returned as it is, without a new wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default is IncompatibleClassChangeError; the checks below replace it for access,
            // missing-method and missing-field failures, and since those exception types do not
            // overlap, at most one replaces it.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the original's cause when there is one, otherwise the
            // original itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T is erased, so the throwable leaves unwrapped whatever its type.
         * The RuntimeException return type only lets callers write throw Linkage.pass(x); the
         * method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

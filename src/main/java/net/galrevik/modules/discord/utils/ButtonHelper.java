/*
 * Pairs a Discord Button with a callback for its click events, and keeps a static list of such
 * pairs in which a button can be looked up. Apart from the constructor's field assignments, the
 * public methods reach the fields and the list only through private static helpers. On first use,
 * each helper runs bootstrap to bind a call site from the memberNames table, caches it in its own
 * numbered Linkage slot, and invokes its target with invokeExact. The static initializer must fill
 * ints, then strings, then memberNames and classTable before any helper links, because bootstrap
 * reads all four. A linking failure raised as a LinkageError is cached in its slot and rethrown on
 * every later call through that slot.
 */
package net.galrevik.modules.discord.utils;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.events.interaction.ButtonClickEvent;
import net.dv8tion.jda.api.interactions.components.Button;

public class ButtonHelper {

    /**
     * Shared by all instances. Nothing in this class names it directly, so the list each helper
     * reads or changes is whichever one the call sites of slots 3, 14 and 18 return.
     */
    public static final List<ButtonHelper> actives = new ArrayList<>();

    public final Consumer<ButtonClickEvent> consumer;
    public final Button button;
    /**
     * Set once from the value newIdentifier derives from the button. get compares helpers by the
     * value read back through slot 7.
     */
    public final String identifier;

    public ButtonHelper(Button button, Consumer<ButtonClickEvent> consumer) {
        this.button = button;
        this.identifier = newIdentifier(button);
        this.consumer = consumer;
        // Runs after all three fields are assigned, so the object handed to the add call is fully
        // initialized. A failure while linking or adding propagates out of the constructor.
        addActive(activeListForAdd(), this);
    }

    /**
     * Scans the list from slot 3 from the start and returns the first helper whose slot-7
     * identifier equals the slot-8 value of the given button, comparing through slot 6. An empty
     * list or no match gives null, so callers must check the result. With two helpers for equal
     * buttons, the one met first in iteration order wins.
     */
    public static ButtonHelper get(Button button) {
        // The first call of get can link up to seven slots, 2 through 8. Slots 6, 7 and 8 are
        // linked only once the list yields an entry.
        Iterator iterator = iteratorOf(activeList());
        while (hasNextEntry(iterator)) {
            // The slot-5 target returns Object, so this cast throws ClassCastException if the list
            // holds anything other than a ButtonHelper.
            ButtonHelper helper = (ButtonHelper) nextEntry(iterator);
            if (identifiersEqual(identifierOf(helper), buttonIdentifierOf(button))) return helper;
        }
        return null;
    }

    /**
     * Runs the consumer read through slot 10 with the event, then passes this helper to the
     * slot-11 target. If the consumer throws, Linkage.pass rethrows that exception unchanged and
     * the slot-11 step is skipped.
     */
    public void onResult(ButtonClickEvent event) {
        acceptConsumer(consumerOf(this), event);
        finishResult(this);
    }

    /**
     * Reads through slot 15. It is linked separately from slot 7, which get uses, even though both
     * have the type (ButtonHelper)String.
     */
    public String getIdentifier() {
        return identifierGetter(this);
    }

    /**
     * Uses slot 0, while onResult reads the consumer through slot 10 with the same type. Each slot
     * links and caches on its own.
     */
    public Consumer<ButtonClickEvent> getConsumer() {
        return invokeGetConsumer(this);
    }

    public Button getButton() {
        return buttonOf(this);
    }

    /**
     * Passes the list from slot 18 and a predicate to the slot-17 target. The predicate captures
     * this instance and tests each entry with matchesEntry(entry, this).
     */
    public void destroy() {
        removeActiveIf(activeListForRemove(), s -> matchesEntry(s, ButtonHelper.this));
    }

    /**
     * Field types for getter and setter references, indexed by the number in a reference's third
     * segment. initMemberNames puts Button at 0, String at 1, Consumer at 2 and List at 3.
     */
    private static Class[] classTable;
    /**
     * Sixteen decoded strings. Entry 0 is the separator that bootstrap splits references on, and
     * entries 1 to 15 are copied into memberNames.
     */
    private static String[] strings;
    /**
     * Index constants used in place of literals. initInts must run first, because the other
     * initializers and all three decoders index with them.
     */
    private static int[] ints;
    /**
     * Fifteen member references, selected by the call site name that bootstrap parses as an
     * integer.
     */
    private static String[] memberNames;

    // Resolves an encoded member reference into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name is parsed as an index into memberNames and the entry is split on
            // strings[0]. With ints[0..3] equal to 0, 1, 3 and 2, segment 0 is the owner class
            // name, segment 1 the member name, segment 2 a method descriptor or classTable index,
            // and segment 3 the kind selector.
            String[] info = memberNames[Integer.parseInt(name)].split(strings[ints[0]]);
            Class<?> owner = Class.forName(info[ints[0]]);
            String memberName = info[ints[1]];
            MethodHandle mh = null;
            // desc is the length of segment 3, because ints[2] evaluates to 3; only its length
            // matters, not its content.
            int desc = info[ints[2]].length();
            // Lengths 0 to 2 mean a method: length 2 gives a virtual handle, 0 or 1 a static one.
            // Segment 2 is then parsed as a descriptor, with classes resolved through this class's
            // loader.
            if (desc <= ints[3]) {
                MethodType mt = MethodType.fromMethodDescriptorString(info[ints[3]], ButtonHelper.class.getClassLoader());
                if (desc == ints[3]) {
                    mh = caller.findVirtual(owner, memberName, mt);
                } else {
                    mh = caller.findStatic(owner, memberName, mt);
                }
            } else {
                // Lengths above 2 mean a field whose type is classTable at the index in segment 2.
                // Length 3 is an instance getter, 4 a static getter, 5 an instance setter, and
                // anything longer a static setter. For example, segment 2 "1" with a
                // four-character segment 3 yields a static getter for a String field.
                Class<?> fieldType = classTable[Integer.parseInt(info[ints[3]])];
                if (desc == ints[2]) {
                    mh = caller.findGetter(owner, memberName, fieldType);
                } else if (desc == ints[4]) {
                    mh = caller.findStaticGetter(owner, memberName, fieldType);
                } else if (desc == ints[5]) {
                    mh = caller.findSetter(owner, memberName, fieldType);
                } else {
                    mh = caller.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // ConstantCallSite fixes the target permanently, so each slot resolves its member only
            // once.
            return new ConstantCallSite(mh);
        } catch (Exception e) {
            // Any failure, such as a bad index or a failed access check, is printed and becomes
            // null. Linkage.link then rejects the null as not a CallSite and raises
            // BootstrapMethodError, which the calling helper caches.
            e.printStackTrace();
            return null;
        }
    }

    static {
        // Order matters: initStrings and initMemberNames index through ints, and memberNames
        // copies from strings.
        initInts();
        initStrings();
        initMemberNames();
    }

    private static void initInts() {
        // Slots 1 to 3 take their values from string lengths, and slots 5 and 7 from XORs: 0xC ^ 9
        // is 5 and 0xC8 ^ 0xC1 is 9. The array ends up holding each number from 0 to 16 exactly
        // once, out of order.
        ints = new int[17];
        ints[0] = 0;
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 4;
        ints[5] = 0xC ^ 9;
        ints[6] = 15;
        ints[7] = 0xC8 ^ 0xC1;
        ints[8] = 13;
        ints[9] = 10;
        ints[10] = 6;
        ints[11] = 7;
        ints[12] = 14;
        ints[13] = 8;
        ints[14] = 12;
        ints[15] = 11;
        ints[16] = 16;
    }

    private static String decryptDes(String string, String key) {
        try {
            // Truncates the digest of the key text's UTF-8 bytes to ints[13], which is 8 bytes, to
            // form the DES key. The input is Base64-decoded before decryption and the output is
            // read as UTF-8.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[13]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // A failure is printed and yields null instead of throwing, so the null ends up in the
            // strings table.
            exception.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Sized ints[16], which is 16. Each index 0 to 15 is assigned exactly once, and each entry
        // is produced by one of the three decoders.
        strings = new String[ints[16]];
        strings[ints[0]] = decryptXor("", "");
        strings[ints[1]] = decryptXor("",
                "");
        strings[ints[3]] = decryptDes("",
                "");
        strings[ints[2]] = decryptDefault("", "");
        strings[ints[4]] = decryptXor("", "");
        strings[ints[5]] = decryptDefault("", "");
        strings[ints[10]] = decryptDefault("", "");
        strings[ints[11]] = decryptXor("", "");
        strings[ints[13]] = decryptDefault("", "");
        strings[ints[7]] = decryptDes("",
                "");
        strings[ints[9]] = decryptDefault("", "");
        strings[ints[15]] = decryptXor("",
                "");
        strings[ints[14]] = decryptDes("",
                "");
        strings[ints[8]] = decryptDes("",
                "");
        strings[ints[12]] = decryptXor("",
                "");
        strings[ints[6]] = decryptDes("",
                "");
    }

    private static void initMemberNames() {
        // Fifteen slots, one for each of strings entries 1 to 15. strings[0] is left out because
        // bootstrap uses it as the split separator.
        memberNames = new String[ints[6]];
        memberNames[ints[7]] = strings[ints[1]];
        memberNames[ints[8]] = strings[ints[3]];
        memberNames[ints[9]] = strings[ints[2]];
        memberNames[ints[3]] = strings[ints[4]];
        memberNames[ints[2]] = strings[ints[5]];
        memberNames[ints[0]] = strings[ints[10]];
        memberNames[ints[1]] = strings[ints[11]];
        memberNames[ints[12]] = strings[ints[13]];
        memberNames[ints[13]] = strings[ints[7]];
        memberNames[ints[5]] = strings[ints[9]];
        memberNames[ints[14]] = strings[ints[15]];
        memberNames[ints[4]] = strings[ints[14]];
        memberNames[ints[11]] = strings[ints[8]];
        memberNames[ints[10]] = strings[ints[12]];
        memberNames[ints[15]] = strings[ints[6]];
        // Four field types, consulted by bootstrap only for getter and setter references.
        classTable = new Class[ints[4]];
        classTable[ints[3]] = Consumer.class;
        classTable[ints[2]] = List.class;
        classTable[ints[0]] = Button.class;
        classTable[ints[1]] = String.class;
    }

    private static String decryptXor(String string, String key) {
        // The Base64 bytes are read as UTF-8 before the XOR, so each char, not each byte, is
        // combined with a key char.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyLength is a running position into the key, not its length. The modulo wraps it, so a
        // 3-char key applies key[0], key[1], key[2], key[0] to positions 0 to 3.
        int keyLength = ints[0];
        char[] stringChars = string.toCharArray();
        int stringLength = stringChars.length;
        int count = ints[0];
        while (count < stringLength) {
            char stringChar = stringChars[count];
            sb.append((char) (stringChar ^ keyChars[keyLength++ % keyChars.length]));
            ++count;
        }
        return String.valueOf(sb);
    }

    private static String decryptDefault(String string, String key) {
        try {
            // Same flow as decryptDes, except that the whole digest becomes the key instead of its
            // first 8 bytes. Mode ints[3], which is 2, decrypts.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Reads slot 0, and if it is empty, links a call site of type (ButtonHelper)Consumer through
     * bootstrap and stores either that call site or the LinkageError. Every helper below repeats
     * this lazy pattern with its own slot.
     */
    private static Consumer invokeGetConsumer(ButtonHelper buttonHelper) {
        Linkage linked = Linkage.cells.get(0);
        // Null only means not yet linked. Two threads may both link, but keep stores only the
        // first result and both go on with it.
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", consumerOfHelperType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to equal (ButtonHelper)Consumer exactly.
            // Linkage.link already checked that the target has this type, so the cast and argument
            // must stay as written.
            return (Consumer) ((CallSite) linked.get()).getTarget().invokeExact(buttonHelper);
        } catch (Throwable thrown) {
            // pass rethrows the target's exception unchanged, checked or not. The throw keyword is
            // there only to satisfy the compiler.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches a handle to a static method of this class with bootstrapType's signature,
     * which is the shape bootstrap has. Every other helper calls this first, so a failure here is
     * cached in slot 1 and also in the calling helper's slot.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ButtonHelper.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted by failure into the matching
                // LinkageError before being cached.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shared by slots 0 and 10.
     */
    private static MethodType consumerOfHelperType() {
        Class<?>[] parameters = {ButtonHelper.class};
        return MethodType.methodType(Consumer.class, parameters);
    }

    /**
     * Slot 2, type (List)Iterator. get calls it once per lookup.
     */
    private static Iterator iteratorOf(List list) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", iteratorOfListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType iteratorOfListType() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Slot 3, type ()List. The target takes no arguments, so invokeExact is called with none.
     */
    private static List activeList() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 3, 14 and 18. Each of them links its own call site.
     */
    private static MethodType listType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 4, type (Iterator)boolean. get calls it before every step of the scan.
     */
    private static boolean hasNextEntry(Iterator it) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // The primitive boolean cast is part of the exact type. Casting to Boolean instead
            // would make invokeExact throw WrongMethodTypeException.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(it);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType hasNextType() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 5, type (Iterator)Object.
     */
    private static Object nextEntry(Iterator iterator) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // The (Object) cast keeps the call's return type at Object, as invokeExact requires.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType nextType() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 6, type (String,String)boolean. It decides a match inside get.
     */
    private static boolean identifiersEqual(String first, String second) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringsEqualType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringsEqualType() {
        Class<?>[] parameters = {String.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 7, type (ButtonHelper)String. It supplies the stored side of get's comparison.
     */
    private static String identifierOf(ButtonHelper buttonHelper) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringOfHelperType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(buttonHelper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 7 and 15.
     */
    private static MethodType stringOfHelperType() {
        Class<?>[] parameters = {ButtonHelper.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 8, type (Button)String. It supplies the queried side of get's comparison.
     */
    private static String buttonIdentifierOf(Button button) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringOfButtonType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(button);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 8 and 12.
     */
    private static MethodType stringOfButtonType() {
        Class<?>[] parameters = {Button.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 9, type (Consumer,Object)void. The event parameter is declared Object so the call
     * matches that type exactly.
     */
    private static void acceptConsumer(Consumer clickEventConsumer, Object buttonClickEvent) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", acceptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(clickEventConsumer, buttonClickEvent);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType acceptType() {
        Class<?>[] parameters = {Consumer.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 10, type (ButtonHelper)Consumer. onResult calls it first.
     */
    private static Consumer consumerOf(ButtonHelper buttonHelper) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", consumerOfHelperType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Consumer) ((CallSite) linked.get()).getTarget().invokeExact(buttonHelper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 11, type (ButtonHelper)void. onResult calls it only after the consumer returns
     * normally.
     */
    private static void finishResult(ButtonHelper buttonHelper) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidOfHelperType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(buttonHelper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidOfHelperType() {
        Class<?>[] parameters = {ButtonHelper.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 12, type (Button)String. The constructor calls it, so the first construction links
     * slots 1, 12, 13 and 14.
     */
    private static String newIdentifier(Button button) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringOfButtonType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(button);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 13, type (List,Object)boolean. The constructor ignores the boolean result.
     */
    private static boolean addActive(List list, Object buttonHelper) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listAddType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, buttonHelper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listAddType() {
        Class<?>[] parameters = {List.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 14, type ()List. It supplies the list the constructor adds to.
     */
    private static List activeListForAdd() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 15, type (ButtonHelper)String.
     */
    private static String identifierGetter(ButtonHelper buttonHelper) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringOfHelperType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(buttonHelper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 16, type (ButtonHelper)Button.
     */
    private static Button buttonOf(ButtonHelper buttonHelper) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buttonOfHelperType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Button) ((CallSite) linked.get()).getTarget().invokeExact(buttonHelper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType buttonOfHelperType() {
        Class<?>[] parameters = {ButtonHelper.class};
        return MethodType.methodType(Button.class, parameters);
    }

    /**
     * Slot 17, type (List,Predicate)boolean. destroy ignores the result.
     */
    private static boolean removeActiveIf(List list, Predicate predicate) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", removeIfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, predicate);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType removeIfType() {
        Class<?>[] parameters = {List.class, Predicate.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 18, type ()List. It supplies the list destroy removes from.
     */
    private static List activeListForRemove() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 19, type (Object,Object)boolean. It is called from the predicate that destroy builds,
     * so it links on the first entry the predicate tests.
     */
    private static boolean matchesEntry(Object first, Object second) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectsMatchType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectsMatchType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    // Caches each linked call site, or the error raised while linking it, per slot.
    private static final class Linkage {

        /**
         * Twenty slots: 0 and 2 to 19 hold call sites, and 1 holds the bootstrap handle. A slot is
         * written only while null, so once set it never changes.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);

        /**
         * value holds the linked object, or error holds the cached failure. get checks error
         * first.
         */
        private final Object value;
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only while the slot is null, so under a race the first stored
         * result wins. Each caller then reads that winning result back, not necessarily the object
         * it built itself.
         */
        private static Linkage keep(int ordinal, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(ordinal, null, new Linkage(value, error));
            return Linkage.cells.get(ordinal);
        }

        /**
         * Rethrows the same cached error object on every call, so each later use of a failed slot
         * fails the same way without retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are the lookup, the name and the requested MethodType, in that order. The result
         * must be a CallSite whose target type equals args[2], and the helpers' invokeExact calls
         * rely on that check.
         */
        private static Object link(MethodHandle bsm, Object... args) {
            try {
                Object created = bsm.invokeWithArguments(args);
                if (!(created instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) created).getTarget().type().equals(args[2]))) {
                    throw new WrongMethodTypeException();
                }
                return created;
            } catch (Error e) {
                // Errors pass through unchanged, so a LinkageError from bootstrap reaches the
                // helper's catch as it is. Anything else, including the ClassCastException above,
                // is wrapped in BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        private static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to IllegalAccessError,
         * NoSuchMethodError and NoSuchFieldError, and any other kind maps to
         * IncompatibleClassChangeError.
         */
        private static LinkageError failure(ReflectiveOperationException roe) {
            if (roe.getCause() instanceof LinkageError) {
                return (LinkageError) roe.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) {
                error = new IllegalAccessError(roe.getMessage());
            }
            if (roe instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(roe.getMessage());
            }
            if (roe instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(roe.getMessage());
            }
            // The cause is set to the original's cause when there is one, otherwise to the
            // original exception, so the stack trace keeps the reflective failure.
            error.initCause(roe.getCause() == null ? roe : roe.getCause());
            return error;
        }

        /**
         * Throws t unchanged under an unchecked type parameter, so checked exceptions escape
         * without being declared. It never returns; the RuntimeException return type only lets
         * callers write throw pass(t).
         */
        private static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}

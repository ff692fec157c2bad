package net.galrevik.modules.message;

import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;

@CommandAlias("r|reply|answer")
public class ReplyCommand extends CoreCommand {

    private static Class[] classes;
    private static int[] ints;
    private static String[] bootstrapArgs;
    private static String[] encStrings;

    static {
        initInts();
        initEncStrings();
        initBootstrapArgs();
    }

    /* Resolves a call site from an encoded owner/member/descriptor entry in bootstrapArgs;
     * the length of the fourth piece selects the kind of member handle. */
    private static CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            String[] pieces = bootstrapArgs[Integer.parseInt(name)].split(encStrings[ints[2]]);
            Class<?> refc = Class.forName(pieces[ints[0]]);
            String member = pieces[ints[1]];
            java.lang.invoke.MethodHandle target = null;
            int slot = pieces[ints[3]].length();
            if (slot <= ints[2]) {
                java.lang.invoke.MethodType mt = java.lang.invoke.MethodType.fromMethodDescriptorString(pieces[ints[2]], ReplyCommand.class.getClassLoader());
                if (slot == ints[2]) {
                    target = lookup.findVirtual(refc, member, mt);
                } else {
                    target = lookup.findStatic(refc, member, mt);
                }
            } else {
                Class<?> head = classes[Integer.parseInt(pieces[ints[2]])];
                if (slot == ints[3]) {
                    target = lookup.findGetter(refc, member, head);
                } else if (slot == ints[4]) {
                    target = lookup.findStaticGetter(refc, member, head);
                } else if (slot == ints[5]) {
                    target = lookup.findSetter(refc, member, head);
                } else {
                    target = lookup.findStaticSetter(refc, member, head);
                }
            }
            return new ConstantCallSite(target);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Default
    @Description("Antworte auf die letzte Nachricht")
    @Syntax("<Nachricht>")
    public void onMessage(CommandSender sender, String[] args) {

        APIPlayer player = resolvePlayer(getCore(), sender);
        if (!containsKey(getMessageMap(getMessageModule()), player)) {
            sendLanguage(player, () -> buildKey(appendBuilder(newBuilder(encStrings[ints[0]]), appendText(prepareText(new PlayerText()), encStrings[ints[1]]))));
            return;
        }
        APIPlayer target = (APIPlayer) getValue(getReplyMap(getModule()), player);

        executeAction(new MessageAction(player, target, args));
    }

    private static String decryptDes(String chunk, String secret) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("");
            byte[] key = digest.digest(secret.getBytes(StandardCharsets.UTF_8));
            key = Arrays.copyOf(key, ints[9]);
            javax.crypto.spec.SecretKeySpec spec = new javax.crypto.spec.SecretKeySpec(key, "DES");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            cipher.init(ints[2], spec);
            byte[] decoded = Base64.getDecoder().decode(chunk.getBytes(StandardCharsets.UTF_8));
            byte[] plain = cipher.doFinal(decoded);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String chunk, String secret) {
        chunk = new String(Base64.getDecoder().decode(chunk.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder sb = new StringBuilder();
        char[] keyChars = secret.toCharArray();
        int position = ints[0];
        for (char c : chunk.toCharArray()) {
            sb.append((char) (c ^ keyChars[position % keyChars.length]));
            position++;
        }
        return String.valueOf(sb);

    }

    @Override
    @Description("Erhalte eine Hilfe")
    @Subcommand("help")
    @HelpCommand
    @Syntax("[Seite]")
    public void onHelp(CommandHelp help) {
        showHelp(help);
    }

    private static void initEncStrings() {
        encStrings = new String[ints[17]];
        encStrings[ints[0]] = decryptCipher("", "");
        encStrings[ints[1]] = decryptCipher("", "");
        encStrings[ints[2]] = decryptXor("", "");
        encStrings[ints[3]] = decryptDes("", "");
        encStrings[ints[4]] = decryptCipher("", "");
        encStrings[ints[5]] = decryptXor("", "");
        encStrings[ints[8]] = decryptXor("", "");
        encStrings[ints[7]] = decryptXor("", "");
        encStrings[ints[9]] = decryptCipher("", "");
        encStrings[ints[11]] = decryptDes("", "");
        encStrings[ints[12]] = decryptXor("", "");
        encStrings[ints[10]] = decryptCipher("", "");
        encStrings[ints[13]] = decryptCipher("", "");
        encStrings[ints[14]] = decryptDes("", "");
        encStrings[ints[6]] = decryptXor("", "");
        encStrings[ints[15]] = decryptXor("", "");
        encStrings[ints[16]] = decryptDes("", "");
    }

    private static void initInts() {
        ints = new int[18];
        ints[0] = (0xf6 ^ 0xa5 ^ (0x45 ^ 8)) & (0x17 ^ 0x18 ^ (0x39 ^ 0x28) ^ (-(" ".length())));
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x8b ^ 0x9d ^ (0xbd ^ 0xaf);
        ints[5] = 0x21 ^ 0x24;
        ints[6] = 0xdb ^ 0xc7 ^ (0xa2 ^ 0xb0);
        ints[7] = 0x24 ^ 0x23;
        ints[8] = 0x18 ^ 0x1e;
        ints[9] = 0x26 ^ 0x2e;
        ints[10] = 0x19 ^ 0x63 ^ (0x28 ^ 0x59);
        ints[11] = 0xd0 ^ 0xb2 ^ (0xcd ^ 0xa6);
        ints[12] = ((116 + 102 - 30 + 17) ^ (102 + 35 - 44 + 106));
        ints[13] = ((49 + 38 - (-114) + 0) ^ (78 + 146 - 200 + 173));
        ints[14] = ((97 + 22 - 21 + 47) ^ (126 + 68 - 45 + 7));
        ints[15] = ((16 + 48 - (-74) + 35) ^ (126 + 135 - 163 + 64));
        ints[16] = 0xfd ^ 0xa1 ^ (0xa ^ 0x46);
        ints[17] = 0x47 ^ 0x56;
    }

    private static String decryptCipher(String chunk, String secret) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("");
            byte[] key = digest.digest(secret.getBytes(StandardCharsets.UTF_8));
            javax.crypto.spec.SecretKeySpec spec = new javax.crypto.spec.SecretKeySpec(key, "");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("");
            cipher.init(ints[2], spec);
            byte[] decoded = Base64.getDecoder().decode(chunk.getBytes(StandardCharsets.UTF_8));
            byte[] plain = cipher.doFinal(decoded);
            return new String(plain, StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initBootstrapArgs() {
        bootstrapArgs = new String[ints[6]];
        bootstrapArgs[ints[3]] = encStrings[ints[3]];
        bootstrapArgs[ints[4]] = encStrings[ints[4]];
        bootstrapArgs[ints[0]] = encStrings[ints[5]];
        bootstrapArgs[ints[7]] = encStrings[ints[8]];
        bootstrapArgs[ints[8]] = encStrings[ints[7]];
        bootstrapArgs[ints[1]] = encStrings[ints[9]];
        bootstrapArgs[ints[10]] = encStrings[ints[11]];
        bootstrapArgs[ints[11]] = encStrings[ints[12]];
        bootstrapArgs[ints[9]] = encStrings[ints[10]];
        bootstrapArgs[ints[12]] = encStrings[ints[13]];
        bootstrapArgs[ints[13]] = encStrings[ints[14]];
        bootstrapArgs[ints[2]] = encStrings[ints[6]];
        bootstrapArgs[ints[5]] = encStrings[ints[15]];
        bootstrapArgs[ints[14]] = encStrings[ints[16]];
        classes = new Class[ints[0]];
    }

    /* bootstrap linkage routines */
    private static APIPlayer resolvePlayer(CloudBasedCore p0, Object p1) {
        Linkage closure = Linkage.cells.get(0);
        if (closure == null) {
            try {
                closure = Linkage.keep(0,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", resolvePlayerType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(0, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) closure.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage closure = Linkage.cells.get(1);
        if (closure == null) {
            try {
                closure = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ReplyCommand.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                closure = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                closure = Linkage.keep(1, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) closure.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] p0 = {
            java.lang.invoke.MethodHandles.Lookup.class,
            String.class,
            java.lang.invoke.MethodType.class,
        };
        return java.lang.invoke.MethodType.methodType(CallSite.class, p0);
    }

    private static java.lang.invoke.MethodType resolvePlayerType() {
        Class<?>[] p0 = {
            CloudBasedCore.class,
            Object.class,
        };
        return java.lang.invoke.MethodType.methodType(APIPlayer.class, p0);
    }

    private static CloudBasedCore getCore() {
        Linkage closure = Linkage.cells.get(2);
        if (closure == null) {
            try {
                closure = Linkage.keep(2,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) closure.get()).getTarget().invokeExact();
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType getCoreType() {
        Class<?>[] p0 = {
        };
        return java.lang.invoke.MethodType.methodType(CloudBasedCore.class, p0);
    }

    private static boolean containsKey(HashMap p0, Object p1) {
        Linkage closure = Linkage.cells.get(3);
        if (closure == null) {
            try {
                closure = Linkage.keep(3,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", containsKeyType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) closure.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType containsKeyType() {
        Class<?>[] p0 = {
            HashMap.class,
            Object.class,
        };
        return java.lang.invoke.MethodType.methodType(boolean.class, p0);
    }

    private static HashMap getMessageMap(MessageModule p0) {
        Linkage closure = Linkage.cells.get(4);
        if (closure == null) {
            try {
                closure = Linkage.keep(4,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", typeMessageMap()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(4, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) closure.get()).getTarget().invokeExact(p0);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType typeMessageMap() {
        Class<?>[] p0 = {
            MessageModule.class,
        };
        return java.lang.invoke.MethodType.methodType(HashMap.class, p0);
    }

    private static MessageModule getMessageModule() {
        Linkage closure = Linkage.cells.get(5);
        if (closure == null) {
            try {
                closure = Linkage.keep(5,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", typeMessageModule()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(5, null, error);
            }
        }
        try {
            return (MessageModule) ((CallSite) closure.get()).getTarget().invokeExact();
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType typeMessageModule() {
        Class<?>[] p0 = {
        };
        return java.lang.invoke.MethodType.methodType(MessageModule.class, p0);
    }

    private static void sendLanguage(APIPlayer p0, net.galrevik.serverapi.language.LanguagePerformer p1) {
        Linkage closure = Linkage.cells.get(6);
        if (closure == null) {
            try {
                closure = Linkage.keep(6,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", sendLanguageType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) closure.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType sendLanguageType() {
        Class<?>[] p0 = {
            APIPlayer.class,
            net.galrevik.serverapi.language.LanguagePerformer.class,
        };
        return java.lang.invoke.MethodType.methodType(void.class, p0);
    }

    private static net.galrevik.serverapi.language.LanguageKey buildKey(LanguageChatMessage.Builder p0) {
        Linkage closure = Linkage.cells.get(7);
        if (closure == null) {
            try {
                closure = Linkage.keep(7,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", buildKeyType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(7, null, error);
            }
        }
        try {
            return (net.galrevik.serverapi.language.LanguageKey) ((CallSite) closure.get()).getTarget().invokeExact(p0);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType buildKeyType() {
        Class<?>[] p0 = {
            LanguageChatMessage.Builder.class,
        };
        return java.lang.invoke.MethodType.methodType(net.galrevik.serverapi.language.LanguageKey.class, p0);
    }

    private static LanguageChatMessage.Builder appendBuilder(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage closure = Linkage.cells.get(8);
        if (closure == null) {
            try {
                closure = Linkage.keep(8,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", appendBuilderType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(8, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) closure.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType appendBuilderType() {
        Class<?>[] p0 = {
            LanguageChatMessage.Builder.class,
            PlayerText.class,
        };
        return java.lang.invoke.MethodType.methodType(LanguageChatMessage.Builder.class, p0);
    }

    private static LanguageChatMessage.Builder newBuilder(String p0) {
        Linkage closure = Linkage.cells.get(9);
        if (closure == null) {
            try {
                closure = Linkage.keep(9,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", newBuilderType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(9, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) closure.get()).getTarget().invokeExact(p0);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType newBuilderType() {
        Class<?>[] p0 = {
            String.class,
        };
        return java.lang.invoke.MethodType.methodType(LanguageChatMessage.Builder.class, p0);
    }

    private static PlayerText appendText(PlayerText p0, String p1) {
        Linkage closure = Linkage.cells.get(10);
        if (closure == null) {
            try {
                closure = Linkage.keep(10,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(10, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) closure.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType appendTextType() {
        Class<?>[] p0 = {
            PlayerText.class,
            String.class,
        };
        return java.lang.invoke.MethodType.methodType(PlayerText.class, p0);
    }

    private static PlayerText prepareText(PlayerText p0) {
        Linkage closure = Linkage.cells.get(11);
        if (closure == null) {
            try {
                closure = Linkage.keep(11,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", prepareTextType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(11, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) closure.get()).getTarget().invokeExact(p0);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType prepareTextType() {
        Class<?>[] p0 = {
            PlayerText.class,
        };
        return java.lang.invoke.MethodType.methodType(PlayerText.class, p0);
    }

    private static Object getValue(HashMap p0, Object p1) {
        Linkage closure = Linkage.cells.get(12);
        if (closure == null) {
            try {
                closure = Linkage.keep(12,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getValueType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Object) ((CallSite) closure.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType getValueType() {
        Class<?>[] p0 = {
            HashMap.class,
            Object.class,
        };
        return java.lang.invoke.MethodType.methodType(Object.class, p0);
    }

    private static HashMap getReplyMap(MessageModule p0) {
        Linkage closure = Linkage.cells.get(13);
        if (closure == null) {
            try {
                closure = Linkage.keep(13,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", typeMessageMap()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(13, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) closure.get()).getTarget().invokeExact(p0);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static MessageModule getModule() {
        Linkage closure = Linkage.cells.get(14);
        if (closure == null) {
            try {
                closure = Linkage.keep(14,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", typeMessageModule()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(14, null, error);
            }
        }
        try {
            return (MessageModule) ((CallSite) closure.get()).getTarget().invokeExact();
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static void executeAction(MessageAction p0) {
        Linkage closure = Linkage.cells.get(15);
        if (closure == null) {
            try {
                closure = Linkage.keep(15,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", executeActionType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) closure.get()).getTarget().invokeExact(p0);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType executeActionType() {
        Class<?>[] p0 = {
            MessageAction.class,
        };
        return java.lang.invoke.MethodType.methodType(void.class, p0);
    }

    private static void showHelp(CommandHelp p0) {
        Linkage closure = Linkage.cells.get(16);
        if (closure == null) {
            try {
                closure = Linkage.keep(16,
                        Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", showHelpType()),
                        null);
            } catch (LinkageError error) {
                closure = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) closure.get()).getTarget().invokeExact(p0);
        } catch (Throwable drop) {
            throw Linkage.pass(drop);
        }
    }

    private static java.lang.invoke.MethodType showHelpType() {
        Class<?>[] p0 = {
            CommandHelp.class,
        };
        return java.lang.invoke.MethodType.methodType(void.class, p0);
    }

    /* Memoized linkage cell: failed linkages are stored and rethrown so the
     * first invocation reports the same error every later one will. */
    private static final class Linkage {

        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(17);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /* Runs the bootstrap and requires a CallSite whose target type matches
         * the requested method type. */
        static Object createSite(java.lang.invoke.MethodHandle bootstrap, Object... frame) {
            try {
                Object made = bootstrap.invokeWithArguments(frame);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(frame[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /* Runs the bootstrap and converts its result to the type given in frame[2]. */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... frame) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) frame[2]).invoke(bootstrap.invokeWithArguments(frame));
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static LinkageError failure(ReflectiveOperationException base) {
            if (base.getCause() instanceof LinkageError) {
                return (LinkageError) base.getCause();
            }
            LinkageError mapped = new IncompatibleClassChangeError(base.getMessage());
            if (base instanceof IllegalAccessException) {
                mapped = new IllegalAccessError(base.getMessage());
            }
            if (base instanceof NoSuchMethodException) {
                mapped = new NoSuchMethodError(base.getMessage());
            }
            if (base instanceof NoSuchFieldException) {
                mapped = new NoSuchFieldError(base.getMessage());
            }
            mapped.initCause(base.getCause() == null ? base : base.getCause());
            return mapped;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }
}

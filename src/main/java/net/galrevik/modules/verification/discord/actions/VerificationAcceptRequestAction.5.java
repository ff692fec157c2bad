package net.galrevik.modules.verification.discord.actions;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.UUID;
import java.util.function.Consumer;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.requests.restaction.AuditableRestAction;
import net.dv8tion.jda.api.requests.restaction.MessageAction;
import net.galrevik.database.redis.RedisConnection;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.VerificationObject;

/**
 * Each private static site$ method wraps one linked call site. Each is typed to match its target
 * exactly and keeps its own cell, so sites that share a name and type still link separately:
 * site$65, site$74, site$79 and site$91 are one example.
 */
public class VerificationAcceptRequestAction implements IModuleAction {

    // Each call site is linked on first use and cached by its index; a linkage failure is cached too.
    private static int site$64(CloudBasedCore core, Runnable task, long delay) {
        Linkage$ linked = Linkage$.cells.get(65);
        // A null cell means this index has not been kept yet, either as linked or as failed.
        if (linked == null) {
            try {
                // The cell index is one more than the number in the method name. Each site must
                // keep an index of its own, because a second site keeping the same index would
                // read back this site's linked target.
                linked = Linkage$.keep(65, Linkage$.site(handle$0(), MethodHandles.lookup(), "45", type$20()), null);
            } catch (LinkageError error) {
                // Only LinkageError is kept here. Any other exception thrown while linking leaves
                // the method before keep runs, so the cell stays empty and the next call tries to
                // link again.
                linked = Linkage$.keep(65, null, error);
            }
        }
        try {
            // invokeExact matches the exact static types at the call. The (int) cast and the
            // (CloudBasedCore, Runnable, long) arguments must stay as they are. Reading the result
            // as Integer or long would fail with WrongMethodTypeException at run time.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(core, task, delay);
        } catch (Throwable thrown) {
            // Every failure of the call itself goes through Linkage$.pass, checked or not. That is
            // why this method declares no checked exceptions even though invokeExact throws
            // Throwable.
            throw Linkage$.pass(thrown);
        }
    }

    private static CloudBasedCore site$65() {
        Linkage$ linked = Linkage$.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage$.keep(66, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(66, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$66(AuditableRestAction action) {
        Linkage$ linked = Linkage$.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage$.keep(67, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(67, null, error);
            }
        }
        // The call below is a statement with no cast, so it is typed to return void, and the
        // linked target must return void as well.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static AuditableRestAction site$67(Message message) {
        Linkage$ linked = Linkage$.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage$.keep(68, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(68, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static UUID site$68(String text) {
        Linkage$ linked = Linkage$.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage$.keep(69, Linkage$.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(69, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This builds (String)UUID, the exact type site$68 invokes with. Changing either side alone
     * breaks the invokeExact match on the first call.
     */
    private static MethodType type$25() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static String site$69(RedisConnection connection, String key) {
        Linkage$ linked = Linkage$.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage$.keep(70, Linkage$.site(handle$0(), MethodHandles.lookup(), "19", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(70, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(connection, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This builds (RedisConnection, String)String, in the same order as the arguments and cast in
     * site$69. Swapping the parameters here would not show up until the first call.
     */
    private static MethodType type$26() {
        Class<?>[] parameters = {RedisConnection.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * The builder is read once into a String here. Later appends through other sites do not change
     * the returned value.
     */
    private static String site$70(StringBuilder builder) {
        Linkage$ linked = Linkage$.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage$.keep(71, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(71, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The StringBuilder is returned so that calls can chain. The caller must use the returned
     * value's type exactly as StringBuilder.
     */
    private static StringBuilder site$71(StringBuilder builder, int value) {
        Linkage$ linked = Linkage$.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage$.keep(72, Linkage$.site(handle$0(), MethodHandles.lookup(), "17", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(72, null, error);
            }
        }
        // The value is passed as a primitive int. invokeExact does no boxing, so the target must
        // take int, not Integer.
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This has the same name and type as site$87 and site$88, but each keeps its own cell (73, 88
     * and 89).
     */
    private static StringBuilder site$72(StringBuilder builder, String value) {
        Linkage$ linked = Linkage$.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage$.keep(73, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(73, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static APIPlayer site$73(CloudBasedCore core, UUID uniqueId) {
        Linkage$ linked = Linkage$.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage$.keep(74, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(74, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This builds (CloudBasedCore, UUID)APIPlayer to match site$73. The core goes first, so the
     * target receives it as its leading parameter.
     */
    private static MethodType type$27() {
        Class<?>[] parameters = {CloudBasedCore.class, UUID.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static CloudBasedCore site$74() {
        Linkage$ linked = Linkage$.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage$.keep(75, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(75, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static boolean site$75(VerificationObject verification) {
        Linkage$ linked = Linkage$.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage$.keep(76, Linkage$.site(handle$0(), MethodHandles.lookup(), "24", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(76, null, error);
            }
        }
        try {
            // The result is read as a primitive boolean, so a target returning Boolean would not
            // match.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(verification);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This builds (VerificationObject)boolean with a primitive boolean result, matching the cast
     * in site$75.
     */
    private static MethodType type$28() {
        Class<?>[] parameters = {VerificationObject.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static VerificationObject site$76(APIPlayer player, VerificationType type) {
        Linkage$ linked = Linkage$.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage$.keep(77, Linkage$.site(handle$0(), MethodHandles.lookup(), "23", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(77, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This builds (APIPlayer, VerificationType)VerificationObject, in the same order site$76
     * passes its arguments.
     */
    private static MethodType type$29() {
        Class<?>[] parameters = {APIPlayer.class, VerificationType.class};
        return MethodType.methodType(VerificationObject.class, parameters);
    }

    private static VerificationType site$77() {
        Linkage$ linked = Linkage$.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage$.keep(78, Linkage$.site(handle$0(), MethodHandles.lookup(), "22", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(78, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * With no parameters, the target is called with no arguments and its result is read as
     * VerificationType, as site$77 does.
     */
    private static MethodType type$30() {
        Class<?>[] parameters = {};
        return MethodType.methodType(VerificationType.class, parameters);
    }

    private static boolean site$78(CloudBasedCore core) {
        Linkage$ linked = Linkage$.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage$.keep(79, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(79, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static CloudBasedCore site$79() {
        Linkage$ linked = Linkage$.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage$.keep(80, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(80, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The callback is passed along to the target as is.
     */
    private static void site$80(MessageAction action, Consumer callback) {
        Linkage$ linked = Linkage$.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage$.keep(81, Linkage$.site(handle$0(), MethodHandles.lookup(), "14", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(81, null, error);
            }
        }
        // As a statement, this call is typed (MessageAction, Consumer)void. Because Consumer is
        // raw, the target must take Consumer itself, not a narrower type.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, callback);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MessageAction site$81(TextChannel channel, MessageEmbed embed, MessageEmbed[] otherEmbeds) {
        Linkage$ linked = Linkage$.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage$.keep(82, Linkage$.site(handle$0(), MethodHandles.lookup(), "13", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(82, null, error);
            }
        }
        // The embeds array goes through as one argument of type MessageEmbed[] and is not spread
        // over several parameters. An empty array is still one argument.
        try {
            return (MessageAction) ((CallSite) linked.get()).getTarget().invokeExact(channel, embed, otherEmbeds);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static TextChannel site$82(Message message) {
        Linkage$ linked = Linkage$.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage$.keep(83, Linkage$.site(handle$0(), MethodHandles.lookup(), "7", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(83, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The action instance is passed explicitly as the only argument, so the linked target takes it
     * as a parameter, not as a receiver.
     */
    private static Message site$83(VerificationAcceptRequestAction requestAction) {
        Linkage$ linked = Linkage$.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage$.keep(84, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(84, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(requestAction);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MessageEmbed site$84(User user, String first, String second) {
        Linkage$ linked = Linkage$.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage$.keep(85, Linkage$.site(handle$0(), MethodHandles.lookup(), "12", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(85, null, error);
            }
        }
        try {
            return (MessageEmbed) ((CallSite) linked.get()).getTarget().invokeExact(user, first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This has the same shape as site$83 but a different name, type and cell, and it returns User.
     * The two sites do not share a linked target.
     */
    private static User site$85(VerificationAcceptRequestAction requestAction) {
        Linkage$ linked = Linkage$.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage$.keep(86, Linkage$.site(handle$0(), MethodHandles.lookup(), "8", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(86, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(requestAction);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$86(StringBuilder builder) {
        Linkage$ linked = Linkage$.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage$.keep(87, Linkage$.site(handle$0(), MethodHandles.lookup(), "11", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(87, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$87(StringBuilder builder, String value) {
        Linkage$ linked = Linkage$.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage$.keep(88, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(88, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$88(StringBuilder builder, String value) {
        Linkage$ linked = Linkage$.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage$.keep(89, Linkage$.site(handle$0(), MethodHandles.lookup(), "9", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(89, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * With no arguments, the result must be cast to String exactly for invokeExact to match the
     * linked type.
     */
    private static String site$89() {
        Linkage$ linked = Linkage$.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage$.keep(90, Linkage$.site(handle$0(), MethodHandles.lookup(), "10", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(90, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This has the same name and type as site$64 but keeps cell 91. It links on its own, and a
     * kept failure in one does not affect the other.
     */
    private static int site$90(CloudBasedCore core, Runnable task, long delay) {
        Linkage$ linked = Linkage$.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage$.keep(91, Linkage$.site(handle$0(), MethodHandles.lookup(), "45", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(91, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(core, task, delay);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This is one of four sites with this name and type (cells 66, 75, 80 and 92). Each links and
     * caches separately.
     */
    private static CloudBasedCore site$91() {
        Linkage$ linked = Linkage$.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage$.keep(92, Linkage$.site(handle$0(), MethodHandles.lookup(), "3", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(92, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$92(AuditableRestAction action) {
        Linkage$ linked = Linkage$.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage$.keep(93, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(93, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static AuditableRestAction site$93(Message message) {
        Linkage$ linked = Linkage$.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage$.keep(94, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(94, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void site$94(AuditableRestAction action) {
        Linkage$ linked = Linkage$.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage$.keep(95, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(95, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static AuditableRestAction site$95(Message message) {
        Linkage$ linked = Linkage$.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage$.keep(96, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(96, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Message site$96(VerificationAcceptRequestAction requestAction) {
        Linkage$ linked = Linkage$.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage$.keep(97, Linkage$.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(97, null, error);
            }
        }
        try {
            return (Message) ((CallSite) linked.get()).getTarget().invokeExact(requestAction);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The result is read as a primitive boolean, matching type$31, so a boxed result from the
     * target would fail the call.
     */
    private static boolean site$97(APIPlayer player) {
        Linkage$ linked = Linkage$.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage$.keep(98, Linkage$.site(handle$0(), MethodHandles.lookup(), "25", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(98, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This builds (APIPlayer)boolean to match site$97. It is a separate type from type$28 even
     * though both return boolean, because the parameter class differs.
     */
    private static MethodType type$31() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(boolean.class, parameters);
    }
}

/*
 * RulesEventHandler keeps the RulesModule it is built with, and it reaches other types through
 * private static helpers that are each bound lazily to a call site. On first use, a helper asks a
 * bootstrap method handle for a CallSite whose target type equals the helper's own signature. It
 * stores that site, or the LinkageError raised while linking, in one shared slot array, and then
 * invokes the target with invokeExact. The helper signatures cover reading guilds, users,
 * reactions and JDA from reaction and join events, getting settings objects from modules, working
 * with StringBuilders, building embeds, and passing RestActions and MessageActions onward. Because
 * the Linkage slots are static, every instance shares one linking result per slot, and a cached
 * failure is rethrown on every later call.
 */
package net.galrevik.modules.discord.module.impl.rules;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.MessageReaction;
import net.dv8tion.jda.api.entities.PrivateChannel;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.guild.member.GuildMemberJoinEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.dv8tion.jda.api.requests.RestAction;
import net.dv8tion.jda.api.requests.restaction.MessageAction;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.DiscordModuleHandler;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.module.impl.autosupport.AutoSupportModule;
import net.galrevik.modules.discord.module.impl.autosupport.AutoSupportSettings;
import net.galrevik.modules.discord.module.impl.rolemanagement.RoleManagementModule;
import net.galrevik.modules.discord.module.impl.rolemanagement.RoleManagementSettings;
import net.galrevik.modules.discord.module.impl.verification.VerificationModule;
import net.galrevik.modules.discord.module.impl.verification.VerificationSettings;
import net.galrevik.serverapi.CloudBasedCore;

/**
 * Extends EventHandler. The only instance state is the RulesModule field; all linking state lives
 * in the static Linkage slots and is shared by every instance of this class.
 */
public class RulesEventHandler extends EventHandler {

    /**
     * Final, so it is assigned exactly once by the constructor. Null is not rejected here, so a
     * null module only shows up when something later uses it.
     */
    public final RulesModule rulesModule;

    /**
     * Only stores the module reference. Nothing is linked at construction time, because every call
     * site is linked on the first call to its helper.
     */
    public RulesEventHandler(RulesModule rulesModule) {
        this.rulesModule = rulesModule;
    }

    /**
     * Resolves the bootstrap method handle once and caches it in slot 1. findStatic looks for a
     * static method of this class with the type$0 signature. A reflective failure is converted by
     * Linkage.failure, and both kinds of failure are cached, so a missing or inaccessible
     * bootstrap fails the same way on every later call without a second lookup.
     */
    private static MethodHandle handle$0() {
        // Fast path: a non-null slot means an earlier call already stored either the handle or its
        // failure.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // keep returns whatever the slot holds after its compare-and-set. If two threads
                // race here, both end up using the first handle stored.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(RulesEventHandler.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError
                // whose cause is that exception, and that error is what every later call throws.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                // LinkageErrors raised by the lookup itself are cached unchanged rather than
                // converted.
                linkage = Linkage.keep(1, null, error);
            }
        }
        // get rethrows the cached error if there is one; otherwise the stored value is the
        // bootstrap handle, which every helper passes to Linkage.site on its first call.
        return (MethodHandle) linkage.get();
    }

    /**
     * Standard bootstrap signature: a caller Lookup, a name and the requested MethodType in, a
     * CallSite out. Linkage.site supplies its arguments in exactly this order.
     */
    private static MethodType type$0() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * (CloudBasedCore) -> boolean, used by site$179.
     */
    private static MethodType type$1() {
        return MethodType.methodType(boolean.class, CloudBasedCore.class);
    }

    /**
     * () -> CloudBasedCore, used by site$180. Its return type is the argument type of site$179.
     */
    private static MethodType type$2() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    /**
     * (RulesModule) -> boolean for site$181, whose argument type is what site$182 returns.
     */
    private static MethodType type$3() {
        return MethodType.methodType(boolean.class, RulesModule.class);
    }

    /**
     * () -> RulesModule for site$182. With no arguments, nothing from the caller can influence
     * which module comes back.
     */
    private static MethodType type$4() {
        return MethodType.methodType(RulesModule.class);
    }

    /**
     * (Object, Object) -> boolean for site$183. Because both parameters are Object, callers may
     * pass any references, but the target itself must declare exactly this type or linking fails.
     */
    private static MethodType type$5() {
        return MethodType.methodType(boolean.class, Object.class, Object.class);
    }

    /**
     * (DiscordModule) -> Guild for site$185, whose argument type is what site$186 returns.
     */
    private static MethodType type$7() {
        return MethodType.methodType(Guild.class, DiscordModule.class);
    }

    /**
     * (RulesModule) -> DiscordModule, shared by site$142, site$151, site$160 and site$186.
     */
    private static MethodType type$8() {
        return MethodType.methodType(DiscordModule.class, RulesModule.class);
    }

    /**
     * (RulesEventHandler) -> RulesModule, shared by site$143, site$152, site$161 and site$187.
     */
    private static MethodType type$9() {
        return MethodType.methodType(RulesModule.class, RulesEventHandler.class);
    }

    /**
     * (MessageReactionAddEvent) -> Guild for site$146 and site$155.
     */
    private static MethodType type$21() {
        return MethodType.methodType(Guild.class, MessageReactionAddEvent.class);
    }

    /**
     * (RestAction, Consumer) -> void for site$188. Raw types are enough here because a MethodType
     * holds only erased classes.
     */
    private static MethodType type$24() {
        return MethodType.methodType(void.class, RestAction.class, Consumer.class);
    }

    /**
     * (RestAction) -> void for site$175.
     */
    private static MethodType type$29() {
        return MethodType.methodType(void.class, RestAction.class);
    }

    /**
     * (MessageReactionAddEvent) -> User, shared by site$169, site$174 and site$178.
     */
    private static MethodType type$31() {
        return MethodType.methodType(User.class, MessageReactionAddEvent.class);
    }

    /**
     * (MessageReactionAddEvent) -> JDA for site$137.
     */
    private static MethodType type$38() {
        return MethodType.methodType(JDA.class, MessageReactionAddEvent.class);
    }

    /**
     * (User) -> RestAction for site$189. Its result type matches the first parameter of site$188
     * and the only parameter of site$175.
     */
    private static MethodType type$39() {
        return MethodType.methodType(RestAction.class, User.class);
    }

    /**
     * (MessageAction) -> void for site$191, which takes the type that site$192 returns.
     */
    private static MethodType type$40() {
        return MethodType.methodType(void.class, MessageAction.class);
    }

    /**
     * (PrivateChannel, MessageEmbed, MessageEmbed[]) -> MessageAction for site$192. The array is
     * one ordinary parameter, because invokeExact does no varargs collection.
     */
    private static MethodType type$41() {
        return MethodType.methodType(MessageAction.class, PrivateChannel.class, MessageEmbed.class, MessageEmbed[].class);
    }

    /**
     * (User, String, String) -> MessageEmbed for site$193. Its result fits the second parameter of
     * site$192.
     */
    private static MethodType type$42() {
        return MethodType.methodType(MessageEmbed.class, User.class, String.class, String.class);
    }

    /**
     * (StringBuilder) -> String, shared by site$170, site$195 and site$199.
     */
    private static MethodType type$43() {
        return MethodType.methodType(String.class, StringBuilder.class);
    }

    /**
     * (StringBuilder, String) -> StringBuilder, shared by site$132, site$133, site$171, site$172,
     * site$196 and site$197. Because the builder comes back, these calls can be chained.
     */
    private static MethodType type$44() {
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class);
    }

    /**
     * () -> String, used by site$134, site$162 through site$167, and site$198.
     */
    private static MethodType type$45() {
        return MethodType.methodType(String.class);
    }

    // Each helper links its call site once, caches the site or the linkage error, and then invokes the target.
    private static StringBuilder site$132(StringBuilder builder, String text) {
        // Slot numbers run one above the helper's suffix: site$132 uses slot 133, and so on up to
        // site$199, which uses slot 200.
        Linkage linkage = Linkage.cells.get(133);
        if (linkage == null) {
            try {
                // Linkage.site calls the bootstrap with this class's lookup, the name string and
                // type$44. It returns only a CallSite whose target type equals type$44; non-Error
                // failures come back as BootstrapMethodError, which is a LinkageError and so is
                // caught just below.
                linkage = Linkage.keep(133, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$44()), null);
            } catch (LinkageError error) {
                // Caching the failure means this slot is never bootstrapped again, and every later
                // call rethrows the same error object from get. Errors that are not LinkageErrors
                // are not caught here, so they leave the slot empty and the next call tries again.
                linkage = Linkage.keep(133, null, error);
            }
        }
        try {
            // invokeExact requires the static argument types and the result cast to match the
            // target type exactly, here (StringBuilder, String)StringBuilder. Changing either one
            // makes this throw WrongMethodTypeException at run time instead of failing to compile.
            // getTarget is read on every call, so a site whose target changes after linking is
            // followed.
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping. The throw keyword only satisfies the compiler, because pass never returns.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same name string and type as site$132, but slot 134. The two are linked and cached
     * independently, each with the CallSite its own bootstrap call returned.
     */
    private static StringBuilder site$133(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(134);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(134, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$44()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(134, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Takes no arguments, so nothing from the caller affects the returned String. The String cast
     * must match type$45 exactly.
     */
    private static String site$134() {
        Linkage linkage = Linkage.cells.get(135);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(135, Linkage.site(handle$0(), MethodHandles.lookup(), "39", type$45()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(135, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Maps a TextChannel to a String through slot 136. site$144 and site$153 link the same name
     * and type into slots 145 and 154.
     */
    private static String site$135(TextChannel channel) {
        Linkage linkage = Linkage.cells.get(136);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(136, Linkage.site(handle$0(), MethodHandles.lookup(), "43", type$46()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(136, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (TextChannel) -> String for site$135, site$144 and site$153.
     */
    private static MethodType type$46() {
        return MethodType.methodType(String.class, TextChannel.class);
    }

    /**
     * (JDA, String) -> TextChannel through slot 137. Its JDA argument has the type that site$137
     * returns.
     */
    private static TextChannel site$136(JDA jda, String name) {
        Linkage linkage = Linkage.cells.get(137);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(137, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$47()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(137, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linkage.get()).getTarget().invokeExact(jda, name);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (JDA, String) -> TextChannel, used only by site$136.
     */
    private static MethodType type$47() {
        return MethodType.methodType(TextChannel.class, JDA.class, String.class);
    }

    /**
     * Reads a JDA from a MessageReactionAddEvent through slot 138. There is no null check here, so
     * a null event reaches the target as it is.
     */
    private static JDA site$137(MessageReactionAddEvent event) {
        Linkage linkage = Linkage.cells.get(138);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(138, Linkage.site(handle$0(), MethodHandles.lookup(), "57", type$38()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(138, null, error);
            }
        }
        try {
            return (JDA) ((CallSite) linkage.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (RoleManagementSettings) -> String through slot 139. It takes the type that site$139
     * returns.
     */
    private static String site$138(RoleManagementSettings settings) {
        Linkage linkage = Linkage.cells.get(139);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(139, Linkage.site(handle$0(), MethodHandles.lookup(), "66", type$48()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(139, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (RoleManagementSettings) -> String for site$138.
     */
    private static MethodType type$48() {
        return MethodType.methodType(String.class, RoleManagementSettings.class);
    }

    /**
     * (RoleManagementModule) -> RoleManagementSettings through slot 140. An Object from site$140
     * must be cast to RoleManagementModule before it can be passed here, because invokeExact
     * checks the static argument type.
     */
    private static RoleManagementSettings site$139(RoleManagementModule module) {
        Linkage linkage = Linkage.cells.get(140);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(140, Linkage.site(handle$0(), MethodHandles.lookup(), "65", type$49()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(140, null, error);
            }
        }
        try {
            return (RoleManagementSettings) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (RoleManagementModule) -> RoleManagementSettings for site$139.
     */
    private static MethodType type$49() {
        return MethodType.methodType(RoleManagementSettings.class, RoleManagementModule.class);
    }

    /**
     * (DiscordModuleHandler, Class) -> Object through slot 141, so callers must cast the result
     * themselves. site$149 and site$158 link the same name and type into slots 150 and 159.
     */
    private static Object site$140(DiscordModuleHandler handler, Class type) {
        Linkage linkage = Linkage.cells.get(141);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(141, Linkage.site(handle$0(), MethodHandles.lookup(), "64", type$50()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(141, null, error);
            }
        }
        try {
            // The call's result type is Object, matching type$50. A caller's later cast to a
            // narrower type is an ordinary checked cast that throws ClassCastException on a
            // mismatch.
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(handler, type);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (DiscordModuleHandler, Class) -> Object for site$140, site$149 and site$158.
     */
    private static MethodType type$50() {
        return MethodType.methodType(Object.class, DiscordModuleHandler.class, Class.class);
    }

    /**
     * (DiscordModule) -> DiscordModuleHandler through slot 142. Its result is the first argument
     * type of site$140.
     */
    private static DiscordModuleHandler site$141(DiscordModule module) {
        Linkage linkage = Linkage.cells.get(142);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(142, Linkage.site(handle$0(), MethodHandles.lookup(), "63", type$51()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(142, null, error);
            }
        }
        try {
            return (DiscordModuleHandler) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (DiscordModule) -> DiscordModuleHandler for site$141, site$150 and site$159.
     */
    private static MethodType type$51() {
        return MethodType.methodType(DiscordModuleHandler.class, DiscordModule.class);
    }

    /**
     * (RulesModule) -> DiscordModule through slot 143. Its result type is the argument type of
     * site$141.
     */
    private static DiscordModule site$142(RulesModule module) {
        Linkage linkage = Linkage.cells.get(143);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(143, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$8()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(143, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Takes the handler as an explicit argument because these helpers are static and have no this.
     * It links through slot 144.
     */
    private static RulesModule site$143(RulesEventHandler handler) {
        Linkage linkage = Linkage.cells.get(144);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(144, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$9()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(144, null, error);
            }
        }
        try {
            return (RulesModule) ((CallSite) linkage.get()).getTarget().invokeExact(handler);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same name and type as site$135 but slot 145, so the bootstrap runs separately for this slot.
     */
    private static String site$144(TextChannel channel) {
        Linkage linkage = Linkage.cells.get(145);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(145, Linkage.site(handle$0(), MethodHandles.lookup(), "43", type$46()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(145, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (Guild, String) -> TextChannel through slot 146. site$154 links the same name and type in
     * slot 155.
     */
    private static TextChannel site$145(Guild guild, String name) {
        Linkage linkage = Linkage.cells.get(146);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(146, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$52()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(146, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linkage.get()).getTarget().invokeExact(guild, name);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (Guild, String) -> TextChannel for site$145 and site$154.
     */
    private static MethodType type$52() {
        return MethodType.methodType(TextChannel.class, Guild.class, String.class);
    }

    /**
     * (MessageReactionAddEvent) -> Guild through slot 147. Its result fits the first parameter of
     * site$145.
     */
    private static Guild site$146(MessageReactionAddEvent event) {
        Linkage linkage = Linkage.cells.get(147);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(147, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$21()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(147, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linkage.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (VerificationSettings) -> String through slot 148, taking the type that site$148 returns.
     */
    private static String site$147(VerificationSettings settings) {
        Linkage linkage = Linkage.cells.get(148);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(148, Linkage.site(handle$0(), MethodHandles.lookup(), "68", type$53()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(148, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (VerificationSettings) -> String for site$147.
     */
    private static MethodType type$53() {
        return MethodType.methodType(String.class, VerificationSettings.class);
    }

    /**
     * (VerificationModule) -> VerificationSettings through slot 149. As with site$139, an Object
     * from site$149 needs a cast before it fits here.
     */
    private static VerificationSettings site$148(VerificationModule module) {
        Linkage linkage = Linkage.cells.get(149);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(149, Linkage.site(handle$0(), MethodHandles.lookup(), "67", type$54()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(149, null, error);
            }
        }
        try {
            return (VerificationSettings) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (VerificationModule) -> VerificationSettings for site$148.
     */
    private static MethodType type$54() {
        return MethodType.methodType(VerificationSettings.class, VerificationModule.class);
    }

    /**
     * The second (DiscordModuleHandler, Class) -> Object link, in slot 150. The Class parameter is
     * raw, so any Class value passes the compile-time check.
     */
    private static Object site$149(DiscordModuleHandler handler, Class type) {
        Linkage linkage = Linkage.cells.get(150);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(150, Linkage.site(handle$0(), MethodHandles.lookup(), "64", type$50()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(150, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(handler, type);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (DiscordModule) -> DiscordModuleHandler again, in slot 151.
     */
    private static DiscordModuleHandler site$150(DiscordModule module) {
        Linkage linkage = Linkage.cells.get(151);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(151, Linkage.site(handle$0(), MethodHandles.lookup(), "63", type$51()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(151, null, error);
            }
        }
        try {
            return (DiscordModuleHandler) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (RulesModule) -> DiscordModule again, in slot 152.
     */
    private static DiscordModule site$151(RulesModule module) {
        Linkage linkage = Linkage.cells.get(152);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(152, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$8()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(152, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (RulesEventHandler) -> RulesModule again, in slot 153.
     */
    private static RulesModule site$152(RulesEventHandler handler) {
        Linkage linkage = Linkage.cells.get(153);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(153, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$9()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(153, null, error);
            }
        }
        try {
            return (RulesModule) ((CallSite) linkage.get()).getTarget().invokeExact(handler);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * A third (TextChannel) -> String link, in slot 154.
     */
    private static String site$153(TextChannel channel) {
        Linkage linkage = Linkage.cells.get(154);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(154, Linkage.site(handle$0(), MethodHandles.lookup(), "43", type$46()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(154, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (Guild, String) -> TextChannel, in slot 155.
     */
    private static TextChannel site$154(Guild guild, String name) {
        Linkage linkage = Linkage.cells.get(155);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(155, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$52()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(155, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linkage.get()).getTarget().invokeExact(guild, name);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (MessageReactionAddEvent) -> Guild, in slot 156.
     */
    private static Guild site$155(MessageReactionAddEvent event) {
        Linkage linkage = Linkage.cells.get(156);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(156, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$21()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(156, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linkage.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (AutoSupportSettings) -> String through slot 157, taking the type that site$157 returns.
     */
    private static String site$156(AutoSupportSettings settings) {
        Linkage linkage = Linkage.cells.get(157);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(157, Linkage.site(handle$0(), MethodHandles.lookup(), "70", type$55()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(157, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (AutoSupportSettings) -> String for site$156.
     */
    private static MethodType type$55() {
        return MethodType.methodType(String.class, AutoSupportSettings.class);
    }

    /**
     * (AutoSupportModule) -> AutoSupportSettings through slot 158.
     */
    private static AutoSupportSettings site$157(AutoSupportModule module) {
        Linkage linkage = Linkage.cells.get(158);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(158, Linkage.site(handle$0(), MethodHandles.lookup(), "69", type$56()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(158, null, error);
            }
        }
        try {
            return (AutoSupportSettings) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (AutoSupportModule) -> AutoSupportSettings for site$157.
     */
    private static MethodType type$56() {
        return MethodType.methodType(AutoSupportSettings.class, AutoSupportModule.class);
    }

    /**
     * The third (DiscordModuleHandler, Class) -> Object link, in slot 159.
     */
    private static Object site$158(DiscordModuleHandler handler, Class type) {
        Linkage linkage = Linkage.cells.get(159);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(159, Linkage.site(handle$0(), MethodHandles.lookup(), "64", type$50()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(159, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(handler, type);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (DiscordModule) -> DiscordModuleHandler, in slot 160.
     */
    private static DiscordModuleHandler site$159(DiscordModule module) {
        Linkage linkage = Linkage.cells.get(160);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(160, Linkage.site(handle$0(), MethodHandles.lookup(), "63", type$51()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(160, null, error);
            }
        }
        try {
            return (DiscordModuleHandler) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (RulesModule) -> DiscordModule, in slot 161.
     */
    private static DiscordModule site$160(RulesModule module) {
        Linkage linkage = Linkage.cells.get(161);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(161, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$8()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(161, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (RulesEventHandler) -> RulesModule, in slot 162.
     */
    private static RulesModule site$161(RulesEventHandler handler) {
        Linkage linkage = Linkage.cells.get(162);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(162, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$9()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(162, null, error);
            }
        }
        try {
            return (RulesModule) ((CallSite) linkage.get()).getTarget().invokeExact(handler);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * site$162 through site$167 link the same name string with type$45 into slots 163 to 168. Each
     * slot keeps the CallSite from its own bootstrap call.
     */
    private static String site$162() {
        Linkage linkage = Linkage.cells.get(163);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(163, Linkage.site(handle$0(), MethodHandles.lookup(), "71", type$45()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(163, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 164; otherwise the same as site$162.
     */
    private static String site$163() {
        Linkage linkage = Linkage.cells.get(164);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(164, Linkage.site(handle$0(), MethodHandles.lookup(), "71", type$45()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(164, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String site$164() {
        Linkage linkage = Linkage.cells.get(165);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(165, Linkage.site(handle$0(), MethodHandles.lookup(), "71", type$45()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(165, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 166. Apart from the local names, the steps are the same as in the other helpers.
     */
    private static String site$165() {
        Linkage linked = Linkage.cells.get(166);
        if (linked == null) {
            try {
                linked = Linkage.keep(166, Linkage.site(handle$0(), MethodHandles.lookup(), "71", type$45()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(166, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$166() {
        Linkage linked = Linkage.cells.get(167);
        if (linked == null) {
            try {
                linked = Linkage.keep(167, Linkage.site(handle$0(), MethodHandles.lookup(), "71", type$45()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(167, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String site$167() {
        Linkage linked = Linkage.cells.get(168);
        if (linked == null) {
            try {
                linked = Linkage.keep(168, Linkage.site(handle$0(), MethodHandles.lookup(), "71", type$45()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(168, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (User, String) -> void through slot 169. A void target has no result, so the invokeExact
     * call stands as a bare statement, which gives it the void return type the match needs.
     */
    private static void site$168(User user, String text) {
        Linkage linked = Linkage.cells.get(169);
        if (linked == null) {
            try {
                linked = Linkage.keep(169, Linkage.site(handle$0(), MethodHandles.lookup(), "72", type$57()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(169, null, error);
            }
        }
        try {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(user, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Building the Class array first gives the same MethodType as listing User and String
     * directly.
     */
    private static MethodType type$57() {
        Class<?>[] parameters = new Class<?>[]{User.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * (MessageReactionAddEvent) -> User through slot 170. site$174 and site$178 link the same type
     * in slots 175 and 179.
     */
    private static User site$169(MessageReactionAddEvent event) {
        Linkage linked = Linkage.cells.get(170);
        if (linked == null) {
            try {
                linked = Linkage.keep(170, Linkage.site(handle$0(), MethodHandles.lookup(), "51", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(170, null, error);
            }
        }
        try {
            return (User) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder) -> String through slot 171.
     */
    private static String site$170(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(171);
        if (linked == null) {
            try {
                linked = Linkage.keep(171, Linkage.site(handle$0(), MethodHandles.lookup(), "38", type$43()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(171, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder, String) -> StringBuilder through slot 172.
     */
    private static StringBuilder site$171(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(172);
        if (linked == null) {
            try {
                linked = Linkage.keep(172, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$44()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(172, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The same type in slot 173, so it is linked separately from site$171.
     */
    private static StringBuilder site$172(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(173);
        if (linked == null) {
            try {
                linked = Linkage.keep(173, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$44()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(173, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (User) -> String through slot 174.
     */
    private static String site$173(User user) {
        Linkage linked = Linkage.cells.get(174);
        if (linked == null) {
            try {
                linked = Linkage.keep(174, Linkage.site(handle$0(), MethodHandles.lookup(), "40", type$58()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(174, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (User) -> String for site$173, built from a one-element Class array.
     */
    private static MethodType type$58() {
        Class<?>[] parameters = new Class<?>[]{User.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * (MessageReactionAddEvent) -> User, in slot 175.
     */
    private static User site$174(MessageReactionAddEvent event) {
        Linkage linked = Linkage.cells.get(175);
        if (linked == null) {
            try {
                linked = Linkage.keep(175, Linkage.site(handle$0(), MethodHandles.lookup(), "51", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(175, null, error);
            }
        }
        try {
            return (User) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (RestAction) -> void through slot 176. Its argument type is what site$176 and site$189
     * return, and as a void call it returns nothing to its caller.
     */
    private static void site$175(RestAction action) {
        Linkage linked = Linkage.cells.get(176);
        if (linked == null) {
            try {
                linked = Linkage.keep(176, Linkage.site(handle$0(), MethodHandles.lookup(), "53", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(176, null, error);
            }
        }
        try {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (MessageReaction, User) -> RestAction through slot 177. Its arguments have the types
     * returned by site$177 and by the event-to-User helpers.
     */
    private static RestAction site$176(MessageReaction reaction, User user) {
        Linkage linked = Linkage.cells.get(177);
        if (linked == null) {
            try {
                linked = Linkage.keep(177, Linkage.site(handle$0(), MethodHandles.lookup(), "62", type$59()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(177, null, error);
            }
        }
        try {
            return (RestAction) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(reaction, user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (MessageReaction, User) -> RestAction for site$176.
     */
    private static MethodType type$59() {
        Class<?>[] parameters = new Class<?>[]{MessageReaction.class, User.class};
        return MethodType.methodType(RestAction.class, parameters);
    }

    /**
     * (MessageReactionAddEvent) -> MessageReaction through slot 178.
     */
    private static MessageReaction site$177(MessageReactionAddEvent event) {
        Linkage linked = Linkage.cells.get(178);
        if (linked == null) {
            try {
                linked = Linkage.keep(178, Linkage.site(handle$0(), MethodHandles.lookup(), "61", type$60()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(178, null, error);
            }
        }
        try {
            return (MessageReaction) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (MessageReactionAddEvent) -> MessageReaction for site$177.
     */
    private static MethodType type$60() {
        Class<?>[] parameters = new Class<?>[]{MessageReactionAddEvent.class};
        return MethodType.methodType(MessageReaction.class, parameters);
    }

    /**
     * (MessageReactionAddEvent) -> User, in slot 179.
     */
    private static User site$178(MessageReactionAddEvent event) {
        Linkage linked = Linkage.cells.get(179);
        if (linked == null) {
            try {
                linked = Linkage.keep(179, Linkage.site(handle$0(), MethodHandles.lookup(), "51", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(179, null, error);
            }
        }
        try {
            return (User) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns a primitive boolean. The (boolean) cast makes the call's return type boolean, and
     * Linkage.site already required the target type to be exactly (CloudBasedCore)boolean, so a
     * target returning Boolean fails at link time.
     */
    private static boolean site$179(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(180);
        if (linked == null) {
            try {
                linked = Linkage.keep(180, Linkage.site(handle$0(), MethodHandles.lookup(), "1", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(180, null, error);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * () -> CloudBasedCore through slot 181.
     */
    private static CloudBasedCore site$180() {
        Linkage linked = Linkage.cells.get(181);
        if (linked == null) {
            try {
                linked = Linkage.keep(181, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(181, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (RulesModule) -> boolean through slot 182, again with an exact primitive return.
     */
    private static boolean site$181(RulesModule module) {
        Linkage linked = Linkage.cells.get(182);
        if (linked == null) {
            try {
                linked = Linkage.keep(182, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(182, null, error);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * () -> RulesModule through slot 183.
     */
    private static RulesModule site$182() {
        Linkage linked = Linkage.cells.get(183);
        if (linked == null) {
            try {
                linked = Linkage.keep(183, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(183, null, error);
            }
        }
        try {
            return (RulesModule) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object, Object) -> boolean through slot 184. Primitive values given by a caller are boxed
     * before they reach this method, because both parameters are Object.
     */
    private static boolean site$183(Object first, Object second) {
        Linkage linked = Linkage.cells.get(184);
        if (linked == null) {
            try {
                linked = Linkage.keep(184, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(184, null, error);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (GuildMemberJoinEvent) -> Guild through slot 185.
     */
    private static Guild site$184(GuildMemberJoinEvent event) {
        Linkage linked = Linkage.cells.get(185);
        if (linked == null) {
            try {
                linked = Linkage.keep(185, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$61()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(185, null, error);
            }
        }
        try {
            return (Guild) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (GuildMemberJoinEvent) -> Guild for site$184.
     */
    private static MethodType type$61() {
        Class<?>[] parameters = new Class<?>[]{GuildMemberJoinEvent.class};
        return MethodType.methodType(Guild.class, parameters);
    }

    /**
     * (DiscordModule) -> Guild through slot 186.
     */
    private static Guild site$185(DiscordModule module) {
        Linkage linked = Linkage.cells.get(186);
        if (linked == null) {
            try {
                linked = Linkage.keep(186, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(186, null, error);
            }
        }
        try {
            return (Guild) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (RulesModule) -> DiscordModule, in slot 187.
     */
    private static DiscordModule site$186(RulesModule module) {
        Linkage linked = Linkage.cells.get(187);
        if (linked == null) {
            try {
                linked = Linkage.keep(187, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(187, null, error);
            }
        }
        try {
            return (DiscordModule) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (RulesEventHandler) -> RulesModule, in slot 188.
     */
    private static RulesModule site$187(RulesEventHandler handler) {
        Linkage linked = Linkage.cells.get(188);
        if (linked == null) {
            try {
                linked = Linkage.keep(188, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(188, null, error);
            }
        }
        try {
            return (RulesModule) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (RestAction, Consumer) -> void through slot 189. The Consumer is handed to the target
     * untouched as the second argument.
     */
    private static void site$188(RestAction action, Consumer callback) {
        Linkage linked = Linkage.cells.get(189);
        if (linked == null) {
            try {
                linked = Linkage.keep(189, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(189, null, error);
            }
        }
        try {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(action, callback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (User) -> RestAction through slot 190. Its result fits the first parameter of site$188.
     */
    private static RestAction site$189(User user) {
        Linkage linked = Linkage.cells.get(190);
        if (linked == null) {
            try {
                linked = Linkage.keep(190, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$39()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(190, null, error);
            }
        }
        try {
            return (RestAction) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (GuildMemberJoinEvent) -> User through slot 191. site$194 links the same type in slot 195.
     */
    private static User site$190(GuildMemberJoinEvent event) {
        Linkage linked = Linkage.cells.get(191);
        if (linked == null) {
            try {
                linked = Linkage.keep(191, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$62()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(191, null, error);
            }
        }
        try {
            return (User) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (GuildMemberJoinEvent) -> User for site$190 and site$194.
     */
    private static MethodType type$62() {
        Class<?>[] parameters = new Class<?>[]{GuildMemberJoinEvent.class};
        return MethodType.methodType(User.class, parameters);
    }

    /**
     * (MessageAction) -> void through slot 192.
     */
    private static void site$191(MessageAction action) {
        Linkage linked = Linkage.cells.get(192);
        if (linked == null) {
            try {
                linked = Linkage.keep(192, Linkage.site(handle$0(), MethodHandles.lookup(), "46", type$40()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(192, null, error);
            }
        }
        try {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (PrivateChannel, MessageEmbed, MessageEmbed[]) -> MessageAction through slot 193. The caller
     * must supply the array itself, because invokeExact passes it as a single argument.
     */
    private static MessageAction site$192(PrivateChannel channel, MessageEmbed embed, MessageEmbed[] embeds) {
        Linkage linked = Linkage.cells.get(193);
        if (linked == null) {
            try {
                linked = Linkage.keep(193, Linkage.site(handle$0(), MethodHandles.lookup(), "45", type$41()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(193, null, error);
            }
        }
        try {
            return (MessageAction) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(channel, embed, embeds);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (User, String, String) -> MessageEmbed through slot 194.
     */
    private static MessageEmbed site$193(User user, String firstText, String secondText) {
        Linkage linked = Linkage.cells.get(194);
        if (linked == null) {
            try {
                linked = Linkage.keep(194, Linkage.site(handle$0(), MethodHandles.lookup(), "44", type$42()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(194, null, error);
            }
        }
        try {
            return (MessageEmbed) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(user, firstText, secondText);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (GuildMemberJoinEvent) -> User, in slot 195.
     */
    private static User site$194(GuildMemberJoinEvent event) {
        Linkage linked = Linkage.cells.get(195);
        if (linked == null) {
            try {
                linked = Linkage.keep(195, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$62()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(195, null, error);
            }
        }
        try {
            return (User) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder) -> String, in slot 196.
     */
    private static String site$195(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(196);
        if (linked == null) {
            try {
                linked = Linkage.keep(196, Linkage.site(handle$0(), MethodHandles.lookup(), "38", type$43()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(196, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder, String) -> StringBuilder, in slot 197.
     */
    private static StringBuilder site$196(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(197);
        if (linked == null) {
            try {
                linked = Linkage.keep(197, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$44()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(197, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The same type in slot 198, linked separately from site$196.
     */
    private static StringBuilder site$197(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(198);
        if (linked == null) {
            try {
                linked = Linkage.keep(198, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$44()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(198, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * () -> String, using the same name string as site$134 but slot 199.
     */
    private static String site$198() {
        Linkage linked = Linkage.cells.get(199);
        if (linked == null) {
            try {
                linked = Linkage.keep(199, Linkage.site(handle$0(), MethodHandles.lookup(), "39", type$45()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(199, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 200, the highest index the 201-slot array allows, so any further slot would need a
     * larger array.
     */
    private static String site$199(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(200);
        if (linked == null) {
            try {
                linked = Linkage.keep(200, Linkage.site(handle$0(), MethodHandles.lookup(), "38", type$43()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(200, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one linking result: either a value (the bootstrap MethodHandle in slot 1, a CallSite
     * in the other slots) or the LinkageError that linking raised. Instances are immutable, and
     * the static cells array maps each slot to the first result stored there.
     */
    private static final class Linkage {
        /**
         * Valid indices are 0 to 200. A slot changes from null to a Linkage once and is never
         * cleared, so a result, success or failure, lasts as long as the class stays loaded.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(201);

        /**
         * The linked object. It is null when error is set, and get never returns it in that case.
         */
        final Object value;

        /**
         * When non-null, get throws this instead of returning value.
         */
        final LinkageError error;

        /**
         * Every caller passes one non-null argument and null for the other: either (value, null)
         * or (null, error).
         */
        Linkage(Object object, LinkageError linkageError) {
            value = object;
            error = linkageError;
        }

        /**
         * compareAndSet installs the new Linkage only if the slot is still empty, and the slot is
         * then read back. When two threads link the same slot at once, the losing result is
         * dropped and both return the winning one, so all callers of a slot share one CallSite,
         * though the bootstrap may have run twice.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * Throws the same error instance on every call, so its stack trace still points at the
         * first failed link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (Lookup, name, MethodType) and checks what it returns.
         * parameters[2] is the requested MethodType, and the target type must equal it exactly.
         * For example, site$132 asks for (StringBuilder,String)StringBuilder, and a target of any
         * other type is rejected here.
         */
        static Object site(MethodHandle bootstrapMethod, Object... parameters) {
            try {
                // invokeWithArguments spreads the three-element array across the bootstrap's three
                // parameters, converting types where the handle allows.
                Object request = bootstrapMethod.invokeWithArguments(parameters);
                if (!(request instanceof CallSite)) {
                    // ClassCastException and WrongMethodTypeException are not Errors, so the catch
                    // below wraps both in BootstrapMethodError, which callers then cache as a
                    // LinkageError.
                    throw new ClassCastException();
                }
                // A null target would make this throw NullPointerException, which is also wrapped
                // in BootstrapMethodError below.
                if (!((CallSite) request).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return request;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                // Checked and runtime exceptions from the bootstrap are wrapped, so the helpers
                // only need to catch LinkageError to cache them.
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure onto the LinkageError the JVM raises for the same
         * problem. A LinkageError cause is returned as it is; otherwise the default is
         * IncompatibleClassChangeError, replaced by a more specific error for the three subtypes
         * tested below.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError converted = new IncompatibleClassChangeError(exception.getMessage());
            // IllegalAccessException, NoSuchMethodException and NoSuchFieldException are unrelated
            // subclasses, so at most one of these three tests matches and no later test overrides
            // an earlier one.
            if (exception instanceof IllegalAccessException) {
                converted = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                converted = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                converted = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the original cause if there is one, otherwise the exception
            // itself, so the reflective detail stays in the chain. For example, an
            // IllegalAccessException with no cause gives an IllegalAccessError whose cause is that
            // exception.
            converted.initCause(exception.getCause() == null ? exception : exception.getCause());
            return converted;
        }

        /**
         * Throws any Throwable without declaring it. T is inferred as RuntimeException at each
         * call, so the unchecked cast lets checked exceptions escape. The RuntimeException return
         * type only lets callers write throw Linkage.pass(x); the method always throws and never
         * returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

package net.galrevik.modules.discord.module.impl.rules;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.DiscordModuleHandler;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.module.impl.autosupport.AutoSupportModule;
import net.galrevik.modules.discord.module.impl.autosupport.AutoSupportSettings;
import net.galrevik.modules.discord.module.impl.rolemanagement.RoleManagementModule;
import net.galrevik.modules.discord.module.impl.rolemanagement.RoleManagementSettings;
import net.galrevik.modules.discord.module.impl.verification.VerificationModule;
import net.galrevik.modules.discord.module.impl.verification.VerificationSettings;

public class RulesEventHandler extends EventHandler {

    // Each helper links its call site once, caches the site or the linkage error, and then invokes the target.
    private static StringBuilder site$132(StringBuilder builder, String text) {
        Linkage$ linkage = Linkage$.cells.get(133);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(133, Linkage$.site(handle$0(), MethodHandles.lookup(), "36", type$44()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(133, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static StringBuilder site$133(StringBuilder builder, String text) {
        Linkage$ linkage = Linkage$.cells.get(134);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(134, Linkage$.site(handle$0(), MethodHandles.lookup(), "36", type$44()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(134, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$134() {
        Linkage$ linkage = Linkage$.cells.get(135);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(135, Linkage$.site(handle$0(), MethodHandles.lookup(), "39", type$45()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(135, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$135(TextChannel channel) {
        Linkage$ linkage = Linkage$.cells.get(136);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(136, Linkage$.site(handle$0(), MethodHandles.lookup(), "43", type$46()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(136, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$46() {
        return MethodType.methodType(String.class, TextChannel.class);
    }

    private static TextChannel site$136(JDA jda, String name) {
        Linkage$ linkage = Linkage$.cells.get(137);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(137, Linkage$.site(handle$0(), MethodHandles.lookup(), "21", type$47()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(137, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linkage.get()).getTarget().invokeExact(jda, name);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$47() {
        return MethodType.methodType(TextChannel.class, JDA.class, String.class);
    }

    private static JDA site$137(MessageReactionAddEvent event) {
        Linkage$ linkage = Linkage$.cells.get(138);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(138, Linkage$.site(handle$0(), MethodHandles.lookup(), "57", type$38()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(138, null, error);
            }
        }
        try {
            return (JDA) ((CallSite) linkage.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$138(RoleManagementSettings settings) {
        Linkage$ linkage = Linkage$.cells.get(139);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(139, Linkage$.site(handle$0(), MethodHandles.lookup(), "66", type$48()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(139, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$48() {
        return MethodType.methodType(String.class, RoleManagementSettings.class);
    }

    private static RoleManagementSettings site$139(RoleManagementModule module) {
        Linkage$ linkage = Linkage$.cells.get(140);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(140, Linkage$.site(handle$0(), MethodHandles.lookup(), "65", type$49()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(140, null, error);
            }
        }
        try {
            return (RoleManagementSettings) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$49() {
        return MethodType.methodType(RoleManagementSettings.class, RoleManagementModule.class);
    }

    private static Object site$140(DiscordModuleHandler handler, Class type) {
        Linkage$ linkage = Linkage$.cells.get(141);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(141, Linkage$.site(handle$0(), MethodHandles.lookup(), "64", type$50()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(141, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(handler, type);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$50() {
        return MethodType.methodType(Object.class, DiscordModuleHandler.class, Class.class);
    }

    private static DiscordModuleHandler site$141(DiscordModule module) {
        Linkage$ linkage = Linkage$.cells.get(142);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(142, Linkage$.site(handle$0(), MethodHandles.lookup(), "63", type$51()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(142, null, error);
            }
        }
        try {
            return (DiscordModuleHandler) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$51() {
        return MethodType.methodType(DiscordModuleHandler.class, DiscordModule.class);
    }

    private static DiscordModule site$142(RulesModule module) {
        Linkage$ linkage = Linkage$.cells.get(143);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(143, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$8()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(143, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static RulesModule site$143(RulesEventHandler handler) {
        Linkage$ linkage = Linkage$.cells.get(144);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(144, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$9()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(144, null, error);
            }
        }
        try {
            return (RulesModule) ((CallSite) linkage.get()).getTarget().invokeExact(handler);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$144(TextChannel channel) {
        Linkage$ linkage = Linkage$.cells.get(145);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(145, Linkage$.site(handle$0(), MethodHandles.lookup(), "43", type$46()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(145, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static TextChannel site$145(Guild guild, String name) {
        Linkage$ linkage = Linkage$.cells.get(146);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(146, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$52()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(146, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linkage.get()).getTarget().invokeExact(guild, name);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$52() {
        return MethodType.methodType(TextChannel.class, Guild.class, String.class);
    }

    private static Guild site$146(MessageReactionAddEvent event) {
        Linkage$ linkage = Linkage$.cells.get(147);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(147, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$21()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(147, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linkage.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$147(VerificationSettings settings) {
        Linkage$ linkage = Linkage$.cells.get(148);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(148, Linkage$.site(handle$0(), MethodHandles.lookup(), "68", type$53()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(148, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$53() {
        return MethodType.methodType(String.class, VerificationSettings.class);
    }

    private static VerificationSettings site$148(VerificationModule module) {
        Linkage$ linkage = Linkage$.cells.get(149);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(149, Linkage$.site(handle$0(), MethodHandles.lookup(), "67", type$54()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(149, null, error);
            }
        }
        try {
            return (VerificationSettings) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$54() {
        return MethodType.methodType(VerificationSettings.class, VerificationModule.class);
    }

    private static Object site$149(DiscordModuleHandler handler, Class type) {
        Linkage$ linkage = Linkage$.cells.get(150);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(150, Linkage$.site(handle$0(), MethodHandles.lookup(), "64", type$50()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(150, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(handler, type);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static DiscordModuleHandler site$150(DiscordModule module) {
        Linkage$ linkage = Linkage$.cells.get(151);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(151, Linkage$.site(handle$0(), MethodHandles.lookup(), "63", type$51()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(151, null, error);
            }
        }
        try {
            return (DiscordModuleHandler) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static DiscordModule site$151(RulesModule module) {
        Linkage$ linkage = Linkage$.cells.get(152);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(152, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$8()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(152, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static RulesModule site$152(RulesEventHandler handler) {
        Linkage$ linkage = Linkage$.cells.get(153);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(153, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$9()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(153, null, error);
            }
        }
        try {
            return (RulesModule) ((CallSite) linkage.get()).getTarget().invokeExact(handler);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$153(TextChannel channel) {
        Linkage$ linkage = Linkage$.cells.get(154);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(154, Linkage$.site(handle$0(), MethodHandles.lookup(), "43", type$46()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(154, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(channel);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static TextChannel site$154(Guild guild, String name) {
        Linkage$ linkage = Linkage$.cells.get(155);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(155, Linkage$.site(handle$0(), MethodHandles.lookup(), "42", type$52()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(155, null, error);
            }
        }
        try {
            return (TextChannel) ((CallSite) linkage.get()).getTarget().invokeExact(guild, name);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static Guild site$155(MessageReactionAddEvent event) {
        Linkage$ linkage = Linkage$.cells.get(156);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(156, Linkage$.site(handle$0(), MethodHandles.lookup(), "4", type$21()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(156, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linkage.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$156(AutoSupportSettings settings) {
        Linkage$ linkage = Linkage$.cells.get(157);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(157, Linkage$.site(handle$0(), MethodHandles.lookup(), "70", type$55()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(157, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$55() {
        return MethodType.methodType(String.class, AutoSupportSettings.class);
    }

    private static AutoSupportSettings site$157(AutoSupportModule module) {
        Linkage$ linkage = Linkage$.cells.get(158);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(158, Linkage$.site(handle$0(), MethodHandles.lookup(), "69", type$56()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(158, null, error);
            }
        }
        try {
            return (AutoSupportSettings) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static MethodType type$56() {
        return MethodType.methodType(AutoSupportSettings.class, AutoSupportModule.class);
    }

    private static Object site$158(DiscordModuleHandler handler, Class type) {
        Linkage$ linkage = Linkage$.cells.get(159);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(159, Linkage$.site(handle$0(), MethodHandles.lookup(), "64", type$50()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(159, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(handler, type);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static DiscordModuleHandler site$159(DiscordModule module) {
        Linkage$ linkage = Linkage$.cells.get(160);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(160, Linkage$.site(handle$0(), MethodHandles.lookup(), "63", type$51()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(160, null, error);
            }
        }
        try {
            return (DiscordModuleHandler) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static DiscordModule site$160(RulesModule module) {
        Linkage$ linkage = Linkage$.cells.get(161);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(161, Linkage$.site(handle$0(), MethodHandles.lookup(), "6", type$8()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(161, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linkage.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static RulesModule site$161(RulesEventHandler handler) {
        Linkage$ linkage = Linkage$.cells.get(162);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(162, Linkage$.site(handle$0(), MethodHandles.lookup(), "5", type$9()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(162, null, error);
            }
        }
        try {
            return (RulesModule) ((CallSite) linkage.get()).getTarget().invokeExact(handler);
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$162() {
        Linkage$ linkage = Linkage$.cells.get(163);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(163, Linkage$.site(handle$0(), MethodHandles.lookup(), "71", type$45()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(163, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$163() {
        Linkage$ linkage = Linkage$.cells.get(164);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(164, Linkage$.site(handle$0(), MethodHandles.lookup(), "71", type$45()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(164, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }

    private static String site$164() {
        Linkage$ linkage = Linkage$.cells.get(165);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(165, Linkage$.site(handle$0(), MethodHandles.lookup(), "71", type$45()), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(165, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage$.pass(throwable);
        }
    }
}

/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

// One command class registered under its aliases: finds the annotated method for a command line and calls it.
public class RootCommand<S> {
    private final CommandManager<S, ?> manager;
    private final BaseCommand command;
    private final List<String> names;
    private final String permission;
    private final List<SubCommand> subCommands = new ArrayList<>();
    private Method defaultMethod;
    private Method helpMethod;

    RootCommand(CommandManager<S, ?> manager, BaseCommand command) {
        this.manager = manager;
        this.command = command;
        this.names = Arrays.asList(command.getClass().getAnnotation(CommandAlias.class).value().toLowerCase().split("\\|"));
        CommandPermission permission = command.getClass().getAnnotation(CommandPermission.class);
        this.permission = permission == null ? null : permission.value();
        for (Method method : command.getClass().getDeclaredMethods()) {
            Subcommand subcommand = method.getAnnotation(Subcommand.class);
            if (subcommand != null) {
                for (String path : subcommand.value().toLowerCase().split("\\|")) subCommands.add(new SubCommand(path.trim().split(" +"), method));
            }
            if (method.isAnnotationPresent(Default.class)) defaultMethod = method;
            if (method.isAnnotationPresent(HelpCommand.class)) helpMethod = method;
        }
        subCommands.sort(Comparator.comparingInt((SubCommand sub) -> sub.path.length).reversed());
    }

    public String getName() { return names.get(0); }
    public List<String> getAliases() { return names.subList(1, names.size()); }

    public void execute(S sender, String[] args) {
        SubCommand sub = find(args);
        if (sub != null) {
            invoke(sender, sub.method, Arrays.copyOfRange(args, sub.path.length, args.length));
        } else if (args.length > 0 && args[0].equalsIgnoreCase("help") && helpMethod != null) {
            invoke(sender, helpMethod, Arrays.copyOfRange(args, 1, args.length));
        } else if (defaultMethod != null && (args.length == 0 || defaultMethod.getParameterCount() > 1)) {
            invoke(sender, defaultMethod, args);
        } else if (helpMethod != null) {
            invoke(sender, helpMethod, new String[0]);
        } else {
            manager.sendMessage(sender, MessageKeys.UNKNOWN_COMMAND);
        }
    }

    public List<String> tabComplete(S sender, String[] args) {
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        List<String> result = new ArrayList<>();
        for (SubCommand sub : subCommands) {
            if (sub.path.length >= args.length && sub.matches(args, args.length - 1)) result.add(sub.path[args.length - 1]);
        }
        SubCommand sub = find(args);
        Method method = sub != null ? sub.method : defaultMethod;
        CommandCompletion completion = method == null ? null : method.getAnnotation(CommandCompletion.class);
        int index = args.length - 1 - (sub != null ? sub.path.length : 0);
        String[] tokens = completion == null ? new String[0] : completion.value().split(" ");
        if (index >= 0 && index < tokens.length) {
            if (tokens[index].startsWith("@")) {
                // An id that project code did not register yields no suggestions in this stub. The
                // real framework also ships built-in completion ids such as @players.
                CommandCompletions.CommandCompletionHandler handler = manager.getCommandCompletions().getHandler(tokens[index]);
                if (handler != null) result.addAll(handler.getCompletions(manager.createCompletionContext(sender, last)));
            } else {
                result.addAll(Arrays.asList(tokens[index].split("\\|")));
            }
        }
        return result.stream().filter(s -> s.toLowerCase().startsWith(last)).distinct().collect(Collectors.toList());
    }

    void showHelp(S sender) {
        manager.sendMessage(sender, MessageKeys.HELP_HEADER, "{command}", getName());
        for (SubCommand sub : subCommands) {
            Syntax syntax = sub.method.getAnnotation(Syntax.class);
            Description description = sub.method.getAnnotation(Description.class);
            manager.sendMessage(sender, MessageKeys.HELP_FORMAT, "{command}", getName() + " " + String.join(" ", sub.path),
                    "{parameters}", syntax == null ? "" : syntax.value(), "{description}", description == null ? "" : description.value());
        }
    }

    private SubCommand find(String[] args) {
        for (SubCommand sub : subCommands) {
            if (sub.path.length <= args.length && sub.matches(args, sub.path.length)) return sub;
        }
        return null;
    }

    private void invoke(S sender, Method method, String[] input) {
        CommandPermission methodPermission = method.getAnnotation(CommandPermission.class);
        for (String needed : new String[]{permission, methodPermission == null ? null : methodPermission.value()}) {
            if (needed != null && !manager.hasPermission(sender, needed)) {
                manager.sendMessage(sender, MessageKeys.PERMISSION_DENIED);
                return;
            }
        }
        Parameter[] parameters = method.getParameters();
        Object[] values = new Object[parameters.length];
        CommandExecutionContext<S> context = new CommandExecutionContext<>(sender, new ArrayList<>(Arrays.asList(input)));
        List<String> args = context.getArgs();
        for (int i = 0; i < parameters.length; i++) {
            Class<?> type = parameters[i].getType();
            CommandContexts.ContextResolver<?, S> resolver = manager.getCommandContexts().getResolver(type);
            Default fallback = parameters[i].getAnnotation(Default.class);
            if (args.isEmpty() && fallback != null && !fallback.value().isEmpty()) args.add(fallback.value());
            if (i == 0 && manager.senderType.isAssignableFrom(type)) {
                if (!type.isInstance(sender)) {
                    manager.sendMessage(sender, MessageKeys.NOT_ALLOWED_ON_CONSOLE);
                    return;
                }
                values[i] = sender;
            } else if (type == CommandHelp.class) {
                values[i] = new CommandHelp(() -> showHelp(sender));
            } else if (type == String[].class) {
                values[i] = args.toArray(new String[0]);
                args.clear();
            } else if (resolver != null) {
                values[i] = resolver.getContext(context);
            } else if (args.isEmpty()) {
                if (!parameters[i].isAnnotationPresent(Optional.class)) {
                    Syntax syntax = method.getAnnotation(Syntax.class);
                    manager.sendMessage(sender, MessageKeys.INVALID_SYNTAX, "{command}", getName(), "{syntax}", syntax == null ? "" : syntax.value());
                    return;
                }
                values[i] = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
            } else if (type == String.class) {
                values[i] = i == parameters.length - 1 ? String.join(" ", args) : context.popFirstArg();
                if (i == parameters.length - 1) args.clear();
            } else {
                // A parameter type with no registered resolver that is not int, long, double,
                // String, String[] or CommandHelp fails here only when the command runs, with
                // IllegalStateException. The real framework rejects such a parameter when the
                // command is registered.
                String arg = context.popFirstArg();
                try {
                    if (type == int.class || type == Integer.class) values[i] = Integer.parseInt(arg);
                    else if (type == long.class || type == Long.class) values[i] = Long.parseLong(arg);
                    else if (type == double.class || type == Double.class) values[i] = Double.parseDouble(arg);
                    else throw new IllegalStateException("No context resolver for " + type.getName());
                } catch (NumberFormatException e) {
                    manager.sendMessage(sender, MessageKeys.MUST_BE_A_NUMBER, "{num}", arg);
                    return;
                }
            }
        }
        try {
            method.setAccessible(true);
            method.invoke(Modifier.isStatic(method.getModifiers()) ? null : command, values);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            manager.sendMessage(sender, MessageKeys.ERROR_PERFORMING_COMMAND);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class SubCommand {
        private final String[] path;
        private final Method method;

        private SubCommand(String[] path, Method method) {
            this.path = path;
            this.method = method;
        }

        private boolean matches(String[] args, int words) {
            for (int i = 0; i < words; i++) if (!path[i].equalsIgnoreCase(args[i])) return false;
            return true;
        }
    }
}

/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

import co.aikar.locales.MessageKeyProvider;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Locales {
    public static final Locale GERMAN = Locale.GERMAN;

    private final Map<Locale, Map<MessageKeyProvider, String>> messages = new HashMap<>();
    private Locale defaultLocale = Locale.ENGLISH;

    public void addMessages(Locale locale, Map<? extends MessageKeyProvider, String> messages) {
        this.messages.computeIfAbsent(locale, key -> new HashMap<>()).putAll(messages);
    }

    public void setDefaultLocale(Locale locale) {
        this.defaultLocale = locale;
    }

    /**
     * Unlike the real framework, no built-in texts exist here: a key never added returns its own
     * string.
     */
    public String getMessage(MessageKeyProvider key) {
        String message = messages.getOrDefault(defaultLocale, new HashMap<>()).get(key);
        return message != null ? message : String.valueOf(key);
    }
}

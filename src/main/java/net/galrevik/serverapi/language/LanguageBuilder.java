package net.galrevik.serverapi.language;

import lombok.Getter;

import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;

@Getter
public abstract class LanguageBuilder<T extends LanguageMessage> {

    private final String key;
    private final LanguageType type;
    // Stays null until placeholderProvider() is called; a null provider is skipped when added to a message.
    private PlaceholderProvider<T> placeholderProvider;

    public LanguageBuilder(String key, LanguageType type) {
        this.key = key;
        this.type = type;
    }

    public Language getDefault() {
        return Language.getDefault();
    }

    /**
     * Each call makes a new provider and replaces the previous one, so call it once per builder.
     */
    public PlaceholderProvider<T> placeholderProvider() {
        this.placeholderProvider = new PlaceholderProvider<>(this);
        return this.placeholderProvider;
    }

    public abstract LanguageKey<T> build();

}

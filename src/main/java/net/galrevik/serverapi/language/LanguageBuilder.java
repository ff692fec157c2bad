package net.galrevik.serverapi.language;

public class LanguageBuilder<T> {
}

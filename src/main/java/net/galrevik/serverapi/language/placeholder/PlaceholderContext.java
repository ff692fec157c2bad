package net.galrevik.serverapi.language.placeholder;

/**
 * Exposes one value of type T through context() and declares nothing else.
 */
public interface PlaceholderContext<T> {
    T context();
}

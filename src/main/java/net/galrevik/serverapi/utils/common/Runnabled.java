package net.galrevik.serverapi.utils.common;

public interface Runnabled<T> {

    void run(T t);
}

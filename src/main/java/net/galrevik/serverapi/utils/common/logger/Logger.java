package net.galrevik.serverapi.utils.common.logger;

public class Logger {

    public enum Level {
    }
}

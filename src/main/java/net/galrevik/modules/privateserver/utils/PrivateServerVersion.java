package net.galrevik.modules.privateserver.utils;

public enum PrivateServerVersion {
    ;
}

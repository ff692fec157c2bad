package net.galrevik.serverapi.enums;

public enum StatisticsDuration {
    ;
}

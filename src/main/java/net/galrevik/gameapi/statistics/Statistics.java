package net.galrevik.gameapi.statistics;

public class Statistics {
}

package net.galrevik.gameapi.statistics;

public class StatisticsWall {
}

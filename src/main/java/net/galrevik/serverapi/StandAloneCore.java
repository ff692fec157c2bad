package net.galrevik.serverapi;

public class StandAloneCore {
}

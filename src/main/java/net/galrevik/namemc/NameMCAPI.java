package net.galrevik.namemc;

public class NameMCAPI {
}

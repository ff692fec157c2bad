package net.galrevik.modules.clan.model;

public class Request {
}

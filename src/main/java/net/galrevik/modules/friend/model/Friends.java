package net.galrevik.modules.friend.model;

public class Friends {
}

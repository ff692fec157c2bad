package net.galrevik.modules.friend;

public class FriendModule {
}

package net.galrevik.modules.chat.actions.chatlog;

public class ChatLogListAction {
}

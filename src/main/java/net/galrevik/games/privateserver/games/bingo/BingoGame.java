package net.galrevik.games.privateserver.games.bingo;

public class BingoGame {
}

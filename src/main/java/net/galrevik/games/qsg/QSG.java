package net.galrevik.games.qsg;

public class QSG {
}

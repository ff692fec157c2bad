package net.galrevik.games.bedwars.shop;

public class ShopCategory {
}

/*
 * Ranks scores into fifteen leagues, declared in ascending threshold order, each with a display
 * name, a point threshold and a weight. Every lookup walks values() in that order, so constants
 * added out of threshold order change getLiga and the neighbour methods.
 */
package net.galrevik.gameapi.elo;

import java.util.ArrayList;
import java.util.List;

public enum EloLiga {

    /**
     * Thresholds rise from 0 to 20000 and weights rise by 5 per step, from 10 to 80.
     */
    BRONZE_III("Bronze III",0, 10),
    BRONZE_II("Bronze II",300, 15),
    BRONZE_I("Bronze I",1000, 20),

    IRON_III("",1750, 25),
    IRON_II("Iron II",2500, 30),
    IRON_I("Iron I",3250, 35),

    GOLD_III("",4250, 40),
    GOLD_II("Gold II",5000, 45),
    GOLD_I("Gold I",6000, 50),

    DIAMOND_III("Diamond III",8000, 55),
    DIAMOND_II("Diamond II",9500, 60),
    DIAMOND_I("Diamond I",13000, 65),

    PLATIN_III("Platin III",15000, 70),
    PLATIN_II("Platin II",17500, 75),
    PLATIN_I("Platin I",20000, 80);


    public String getColor() {
        String color = "";
        if (name().startsWith("BRONZE")) {
            color = "";
        } else if (name().startsWith("IRON")) {
            color = "";
        } else if (name().startsWith("GOLD")) {
            color = "";
        } else if (name().startsWith("DIAMOND")) {
            color = "";
        } else if (name().startsWith("PLATIN")) {
            color = "";
        }
        return color;
    }

    public String getSuffix() {
        // Splitting the constant name on its single underscore gives the tier part, so BRONZE_II
        // yields "II".
        return "" + getColor() + name().split("_")[1] + "";
    }

    /**
     * Returns the constant that follows this one; PLATIN_I, the last, returns itself.
     */
    public EloLiga getNextLiga() {
        boolean current = false;
        for (EloLiga value : values()) {
            if (current) return value;
            if (value == this) current = true;
        }
        return this;
    }

    /**
     * For BRONZE_III the first iteration matches while last still holds this, so the first league
     * returns itself.
     */
    public EloLiga getLigaBefore() {
        EloLiga last = this;
        for (EloLiga value : values()) {
            if (value == this) return last;
            last = value;
        }
        return last;
    }

    /**
     * The comparison is strict and later constants overwrite earlier ones: 300 gives BRONZE_III,
     * 301 gives BRONZE_II, and scores of 0 or below keep the default.
     */
    public static EloLiga getLiga(int p) {
        EloLiga liga = BRONZE_III;
        for (EloLiga value : values()) {
            if (value.getPoints() < p) liga = value;
        }
        return liga;
    }

    public static List<String> getLigenInfo(EloLiga eloLiga) {
        List<String> list = new ArrayList<>();
        for (EloLiga value : values()) {
            // Each range ends at the next league's threshold, so PLATIN_I shows 20000-20000.
            if (value == eloLiga) list.add(""+ value.getColor()+value.getName()+""+value.getPoints()+"-"+value.getNextLiga().getPoints());
            else list.add(value.getColor()+value.getName() + ""+value.getPoints()+"-"+value.getNextLiga().getPoints());
        }
        return list;
    }

    public final String name;
    public final int points;
    public final int weight;

    EloLiga(String name, int points, int weight) {
        this.name = name;
        this.points = points;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public int getWeight() {
        return weight;
    }

}

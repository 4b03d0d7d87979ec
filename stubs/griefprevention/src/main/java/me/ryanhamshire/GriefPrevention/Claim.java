// Stand-in for GriefPrevention's Claim: a rectangle of blocks between two corners.
package me.ryanhamshire.GriefPrevention;

import org.bukkit.Location;

public final class Claim {
    private final Location lesser;
    private final Location greater;

    public Claim(Location lesser, Location greater) {
        this.lesser = lesser;
        this.greater = greater;
    }

    public Location getLesserBoundaryCorner() {
        return lesser;
    }

    public Location getGreaterBoundaryCorner() {
        return greater;
    }
}

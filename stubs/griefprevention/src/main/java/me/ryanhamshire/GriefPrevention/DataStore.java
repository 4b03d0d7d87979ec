// Stand-in for GriefPrevention's DataStore: the claims, kept in memory.
package me.ryanhamshire.GriefPrevention;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataStore {
    private final List<Claim> claims = new CopyOnWriteArrayList<>();

    /** Adds a claim; this stand-in keeps claims in memory only, whatever writeToStorage says. */
    public void addClaim(Claim claim, boolean writeToStorage) {
        claims.add(claim);
    }

    /** The claims of any world that overlap the blocks of chunk (chunkX, chunkZ). */
    public Collection<Claim> getClaims(int chunkX, int chunkZ) {
        return claims.stream().filter(claim -> claim.getLesserBoundaryCorner().getBlockX() >> 4 <= chunkX
                && chunkX <= claim.getGreaterBoundaryCorner().getBlockX() >> 4
                && claim.getLesserBoundaryCorner().getBlockZ() >> 4 <= chunkZ
                && chunkZ <= claim.getGreaterBoundaryCorner().getBlockZ() >> 4).toList();
    }
}

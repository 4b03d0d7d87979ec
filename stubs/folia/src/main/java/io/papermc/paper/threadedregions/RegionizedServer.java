// Stand-in for Folia's RegionizedServer: only its presence matters, as it marks the server as Folia.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
    private RegionizedServer() {
    }
}

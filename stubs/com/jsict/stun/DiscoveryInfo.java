/*
 * Stand-in for the maker's com.jsict.stun.DiscoveryInfo (not served): what a STUN binding found, the
 * local address the request left from and the public (mapped) address the server saw. The public
 * address is "" and port 0 when the answer carried none.
 */
package com.jsict.stun;

public class DiscoveryInfo {
    private final String localIpAddress;
    private final int localPort;
    private final String publicIpAddress;
    private final int publicPort;

    DiscoveryInfo(String localIpAddress, int localPort, String publicIpAddress, int publicPort) {
        this.localIpAddress = localIpAddress;
        this.localPort = localPort;
        this.publicIpAddress = publicIpAddress;
        this.publicPort = publicPort;
    }

    public String getLocalIpAddress() {
        return localIpAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getPublicIpAddress() {
        return publicIpAddress;
    }

    public int getPublicPort() {
        return publicPort;
    }
}

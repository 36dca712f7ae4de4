// Stand-in for the tyche engine (not available): a message received over the network.
package net.garvilia.tyche.network;

public class TCBaseNetworkMessage {
    public String payload;

    public TCBaseNetworkMessage(String payload) {
        this.payload = payload;
    }
}

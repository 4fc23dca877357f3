/*
 * Sends periodic final ping frames through the base scheduler under the timer thread name
 * PingSender. Opcode 9 is the WebSocket ping opcode.
 */
package c.g.a.a;

import com.neovisionaries.ws.client.PayloadGenerator;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFrame;

public class x extends w {
    public x(WebSocket client, PayloadGenerator counter) {
        super(client, "PingSender", counter);
    }

    public WebSocketFrame a(byte[] payload) {
        WebSocketFrame packet = new WebSocketFrame();
        packet.setFin(true);
        packet.setOpcode(9);
        // An empty payload is turned into null, so the frame carries no payload.
        if (payload != null && payload.length == 0) {
            payload = null;
        }

        packet.setPayload(payload);
        return packet;
    }
}

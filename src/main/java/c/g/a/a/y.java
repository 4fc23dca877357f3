package c.g.a.a;

import com.neovisionaries.ws.client.PayloadGenerator;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFrame;

public class y extends w {
    public y(WebSocket client, PayloadGenerator counter) {
        super(client, "PongSender", counter);
    }

    /**
     * The payload goes to createPongFrame unchanged, including null or empty.
     */
    public WebSocketFrame a(byte[] payload) {
        return WebSocketFrame.createPongFrame(payload);
    }
}

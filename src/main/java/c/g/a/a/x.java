package c.g.a.a;

public class x extends w {
    public x(k0 client, e_2 counter) {
        super(client, "PingSender", counter);
    }

    /**
     * Builds a packet of type 9. An empty payload is stored as null, so an empty payload and no
     * payload give the same packet.
     */
    public p0 a(byte[] payload) {
        p0 packet = new p0();
        packet.a = true;
        packet.e = 9;
        if (payload != null && payload.length == 0) {
            payload = null;
        }

        packet.g = payload;
        return packet;
    }
}

package c.g.a.a;

public class y extends w {
    public y(k0 client, e_2 counter) {
        super(client, "PongSender", counter);
    }

    /**
     * The payload goes to p0.d unchanged, including null or empty.
     */
    public p0 a(byte[] payload) {
        return p0.d(payload);
    }
}

/*
 * Sends a frame over the WebSocket at a fixed interval for as long as the socket is open. The
 * interval e is set elsewhere. b clamps it and, if it is non-zero, schedules one task on a lazily
 * created Timer. Each task sends a frame built by the subclass's a from the generator's payload,
 * then schedules the next task. c stops the chain. All shared fields are read and written while
 * holding this object's monitor, and d ensures only one chain of tasks is pending at a time.
 */
package c.g.a.a;

import com.neovisionaries.ws.client.PayloadGenerator;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.util.Timer;
import java.util.TimerTask;

public abstract class w {
    public final WebSocket a;
    public String b;
    public PayloadGenerator f;
    public long e;
    public Timer c_4;
    public boolean d;

    public w(WebSocket client, String threadName, PayloadGenerator counter) {
        this.a = client;
        this.b = threadName;
        this.f = counter;
    }

    public abstract WebSocketFrame a(byte[] payload);

    public void b() {
        long delay;
        synchronized (this) {
            delay = this.e;
        }

        // A negative interval is stored as 0, which stops any frames from being sent.
        if (delay < 0L) {
            delay = 0L;
        }

        synchronized (this) {
            this.e = delay;
        }

        // The guard on d means a second call to b, while a task is pending, schedules nothing
        // more. If scheduling throws, d is cleared so a later call can try again.
        if (delay != 0L && this.a.isOpen()) {
            synchronized (this) {
                if (this.c_4 == null) {
                    if (this.b == null) {
                        this.c_4 = new Timer();
                    } else {
                        this.c_4 = new Timer(this.b);
                    }
                }

                if (!this.d) {
                    this.d = true;

                    try {
                        this.c_4.schedule(this.new b_2(), delay);
                    } catch (RuntimeException ex) {
                        this.d = false;
                    }
                }

            }
        }
    }

    /**
     * Returns at once if no timer was ever created. Otherwise it clears d and cancels the timer,
     * which discards any pending task.
     */
    public void c() {
        synchronized (this) {
            if (this.c_4 == null) {
                return;
            }

            this.d = false;
            this.c_4.cancel();
        }
    }

    public final class b_2 extends TimerTask {
        private b_2() {
        }

        public void run() {
            synchronized (w.this) {
                // e and a.isOpen() are checked again here because either can change between scheduling
                // and running.
                if (w.this.e != 0L && w.this.a.isOpen()) {
                    byte[] value = null;
                    if (w.this.f != null) {
                        try {
                            // If the generator fails, value stays null and the packet is still sent.
                            value = w.this.f.generate();
                        } catch (Throwable ignored) {
                        }
                    }

                    // The subclass turns the payload, which may be null, into the frame that is
                    // sent.
                    w.this.a.sendFrame(w.this.a(value));

                    try {
                        // The next task reads e again, so a changed interval applies from the next
                        // frame on. With e at 30000, the next frame follows about 30 seconds after
                        // this one.
                        w.this.c_4.schedule(w.this.new b_2(), w.this.e);
                    } catch (RuntimeException ex) {
                        w.this.d = false;
                        return;
                    }

                    w.this.d = true;
                } else {
                    w.this.d = false;
                }

            }
        }
    }
}

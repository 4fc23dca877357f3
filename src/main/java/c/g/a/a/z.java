/*
 * Holds one public string field and one socket-taking method, both named a.
 */
package c.g.a.a;

import java.io.IOException;
import java.net.Socket;

public class z {

    public String a;

    public void a(Socket socket) throws IOException {
        throw null;
    }
}

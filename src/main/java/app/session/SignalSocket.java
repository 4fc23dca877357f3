package app.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import net.ping.j0;
import net.ping.k0;
import net.ping.l0;
import net.ping.o0;
import net.ping.p0;

import app.review.ui.ProfileFragment;

import com.obvetec.model.SignalModel;
import com.obvetec.service.NotificationService;
import com.obvetec.services.ApplicationLoader;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps a WebSocket open for live signal messages, with a keep-alive ping and a timer that reopens
 * the socket while reconnecting is wanted.
 */
public class SignalSocket{
    public interface SocketListener{

    }
    public final Context context;
    public final SocketListener listener;
    public k0 session;
    public Timer pingTimer;
    public Timer reconnectTimer;
    public boolean shouldReconnect = false;

    public SignalSocket(Context context, SocketListener listener) {
        this.context = context;
        this.listener = listener;
        new o0();
    }

    public void disconnect(){
        // Cleared before anything else so a ReconnectTask already running sees it and does not
        // reopen the socket.
        shouldReconnect = false;
        if (session != null){
            // final close frame (opcode 8)
            p0 closeFrame = new p0();
            closeFrame.a = true;
            closeFrame.e = 8;
            session.f(closeFrame);
        }
        if(reconnectTimer != null)
            reconnectTimer.cancel();
    }
    /**
     * Each call replaces the reconnect timer, so only one is ever active. It first fires after 10
     * s and then every 10 s. It stays active even if this call returns early or fails.
     */
    public void connect(){
      try{
          shouldReconnect = true;
          if(reconnectTimer != null)
            reconnectTimer.cancel();
          reconnectTimer = new Timer();
          reconnectTimer.scheduleAtFixedRate(new ReconnectTask(), 10000, 10000);
          String token;
          if(ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest()){
              SharedPreferences preferences = context.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
              String anonymousId = preferences.getString("anonymousID", null);
              // A guest without a stored anonymous ID does not connect, but the timer keeps
              // retrying every 10 s.
              if(anonymousId == null){
                  return;
              }
              String anonymousToken = preferences.getString("anonymousToken", "");
              // Credentials travel in the URL path, for example
              // ".../socket_login/android/anonymous/<id>/<token>" for guests.
              token = "wss://ws."+ApplicationLoader.altDomain+"/socket_login/android/anonymous/" + anonymousId+"/"+anonymousToken;
          }else{
              token = "wss://ws."+ApplicationLoader.altDomain+"/socket_login/android/" + ProfileFragment.currentUser.getToken();
          }
   
          o0 factory = new o0();
          factory.c_4 = 5000;
          k0 socket;
          try {
              socket = factory.a(token); 
          } catch (IOException e) {
              e.printStackTrace();
              return;
          }
          l0 adapter = new l0() {
              @Override
              public void a(k0 socket, Map<String, List<String>> p1) {
                  try {
                      System.out.println("socket opened");
                      // The session is set only once the socket has opened, so isConnected stays
                      // false while connecting.
                      session = socket;
                      pingTimer = new Timer();
                      // Pings start 10 s after opening and repeat every 30 s. A new timer is made
                      // on each open, and the close handler cancels it.
                      pingTimer.scheduleAtFixedRate(new PingTask(), 10000, 30000);
                      SignalFetcher fetcher = new SignalFetcher(context);
                      // Every open resyncs signals. The "newSignalBulk" broadcast is sent only
                      // when the fetch returns a list.
                      fetcher.syncSignals(null, null, 0, new SignalFetcher.SignalsCallback() {
                          @Override
                          public void onSignals(List<SignalModel> signals) {
                              if(signals != null){
                                 try {
                                     Intent i = new Intent("newSignalBulk");
                                     context.sendBroadcast(i);
                                 }catch (Exception e){
                                     e.printStackTrace();
                                     c.f.c.l.i_2.a().b(e); 
                                 }
                              }
                              
                          }
                      });
                  }catch (Exception e){
                      e.printStackTrace();
                      c.f.c.l.i_2.a().b(e); 
                  }
              }

              @Override
              public void r(k0 socket, String payload) {
                  try {
                      // "pong" replies to the keep-alive ping are consumed here and never reach
                      // the listener.
                      if(payload.equals("pong")) {
                          long date = System.currentTimeMillis();
                          return;
                      }
                      if(listener != null)
                          ((NotificationService.SocketMessageHandler)listener).onMessage(payload);
                  }catch (Exception e){
                      e.printStackTrace();
                      c.f.c.l.i_2.a().b(e); 
                  }
              }

              @Override
              public void x(k0 socket, p0 closeFrame, p0 server, boolean p3) throws Exception {
                  try {
                      System.out.println("socket closed");
                      pingTimer.cancel();
                  } catch (Exception e) {
                      e.printStackTrace();
                      c.f.c.l.i_2.a().b(e); 
                  }
              }
          };
          // register the listener, then connect on a background thread
          c.g.a.a.p listenerManager = socket.d;
          // The listener list is changed under its own lock.
          synchronized (listenerManager.b) {
              listenerManager.b.add(adapter);
              listenerManager.c = true;
          }
          Thread connectThread = new c.g.a.a.d_2(socket);
          c.g.a.a.p threadListeners = socket.d;
          // The connect thread is announced to the registered listeners before it starts.
          if (threadListeners != null) {
              threadListeners.d(j0.CONNECT_THREAD, connectThread);
          }
          connectThread.start();
      }catch (Exception e){
        e.printStackTrace();
         c.f.c.l.i_2.a().b(e); 
      }

    }

    public boolean isConnected() {
        return session != null && session.e();
    } 
    public class PingTask extends TimerTask {
        @Override
        public void run() {
             if(session != null && session.e()){
                 // text frame carrying "ping"
                 p0 pingFrame = new p0();
                 pingFrame.a = true;
                 pingFrame.e = 1;
                 pingFrame.j(c.g.a.a.q.a("ping"));
                 session.f(pingFrame);
             }
        }
    }
    public class ReconnectTask extends TimerTask {
        @Override
        public void run() {
            // Reconnects only when wanted and not open. connect() then replaces this task's own
            // timer.
            if(shouldReconnect && !isConnected())
                connect();
        }
    }
}

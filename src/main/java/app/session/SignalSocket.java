/*
 * Maintains a WebSocket to the signal server for the signed-in user or the anonymous device, and
 * passes every text message except "pong" to the listener, if one is set. connect() starts a
 * 10-second reconnect timer before opening anything, so a failed or skipped attempt is retried:
 * ReconnectTask reruns connect() while shouldReconnect is set and isConnected() is false. Once the
 * handshake completes, onConnected stores the socket in session, starts a ping timer and syncs
 * signals. disconnect() clears shouldReconnect under the same lock the reconnect task takes, then
 * sends a close frame.
 */
package app.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import app.review.ui.ProfileFragment;

import com.obvetec.model.SignalModel;
import com.obvetec.service.NotificationService;
import com.obvetec.services.ApplicationLoader;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SignalSocket{
    public interface SocketListener{
        void onMessage(String message);
    }
    public final Context context;
    public final SocketListener listener;
    /**
     * Set only from onConnected and never cleared, so after a close it still holds the old socket;
     * check isOpen() before using it.
     */
    public WebSocket session;
    public Timer pingTimer;
    public Timer reconnectTimer;
    /**
     * Read by ReconnectTask; it is true from connect() until disconnect().
     */
    public boolean shouldReconnect = false;

    public SignalSocket(Context context, SocketListener listener) {
        this.context = context;
        this.listener = listener;
        new WebSocketFactory();
    }

    public synchronized void disconnect(){
        // Cleared before closing so that a reconnect tick waiting on the lock sees false and does
        // nothing.
        shouldReconnect = false;
        if (session != null){
            // final close frame (opcode 8)
            WebSocketFrame closeFrame = new WebSocketFrame();
            closeFrame.setFin(true);
            closeFrame.setOpcode(8);
            session.sendFrame(closeFrame);
        }
        if(reconnectTimer != null)
            reconnectTimer.cancel();
    }
    public void connect(){
      try{
          shouldReconnect = true;
          // Cancelling the old timer keeps a single reconnect task alive, even when connect() runs
          // from inside that task.
          if(reconnectTimer != null)
            reconnectTimer.cancel();
          reconnectTimer = new Timer();
          reconnectTimer.scheduleAtFixedRate(new ReconnectTask(), 10000, 10000);
          String token;
          if(ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest()){
              SharedPreferences preferences = context.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
              String anonymousId = preferences.getString("anonymousID", null);
              // Returning here leaves the reconnect timer running, so the attempt repeats every 10
              // s until an anonymous ID is saved.
              if(anonymousId == null){
                  return;
              }
              String anonymousToken = preferences.getString("anonymousToken", "");
              // Credentials travel in the URL path: for ID 'a1' and token 't9' the path ends in
              // '/anonymous/a1/t9'.
              token = "wss://ws."+ApplicationLoader.altDomain+"/socket_login/android/anonymous/" + anonymousId+"/"+anonymousToken;
          }else{
              token = "wss://ws."+ApplicationLoader.altDomain+"/socket_login/android/" + ProfileFragment.currentUser.getToken();
          }
   
          WebSocketFactory factory = new WebSocketFactory();
          factory.setConnectionTimeout(5000);
          WebSocket socket;
          try {
              socket = factory.createSocket(token); 
          } catch (IOException e) {
              e.printStackTrace();
              return;
          }
          WebSocketAdapter adapter = new WebSocketAdapter() {
              @Override
              public void onConnected(WebSocket socket, Map<String, List<String>> p1) {
                  try {
                      System.out.println("socket opened");
                      session = socket;
                      pingTimer = new Timer();
                      // The first ping goes out after 10 s, then one every 30 s; each onConnected
                      // creates a new timer, and onDisconnected cancels it.
                      pingTimer.scheduleAtFixedRate(new PingTask(), 10000, 30000);
                      SignalFetcher fetcher = new SignalFetcher(context);
                      // Any non-null result, even an empty list, broadcasts 'newSignalBulk'; the
                      // list itself is not attached to the intent.
                      fetcher.syncSignals(null, null, 0, new SignalFetcher.SignalsCallback() {
                          @Override
                          public void onSignals(List<SignalModel> signals) {
                              if(signals != null){
                                 try {
                                     Intent i = new Intent("newSignalBulk");
                                     context.sendBroadcast(i);
                                 }catch (Exception e){
                                     e.printStackTrace();
                                     FirebaseCrashlytics.getInstance().recordException(e); 
                                 }
                              }
                              
                          }
                      });
                  }catch (Exception e){
                      e.printStackTrace();
                      FirebaseCrashlytics.getInstance().recordException(e); 
                  }
              }

              @Override
              public void onTextMessage(WebSocket socket, String payload) {
                  try {
                      // Replies of 'pong' are consumed here and never reach the listener.
                      if(payload.equals("pong")) {
                          long date = System.currentTimeMillis();
                          return;
                      }
                      if(listener != null)
                          ((SocketListener)listener).onMessage(payload);
                  }catch (Exception e){
                      e.printStackTrace();
                      FirebaseCrashlytics.getInstance().recordException(e); 
                  }
              }

              @Override
              public void onDisconnected(WebSocket socket, WebSocketFrame closeFrame, WebSocketFrame server, boolean p3) throws Exception {
                  try {
                      System.out.println("socket closed");
                      // Only the ping timer stops here; reconnecting is left to ReconnectTask.
                      pingTimer.cancel();
                  } catch (Exception e) {
                      e.printStackTrace();
                      FirebaseCrashlytics.getInstance().recordException(e); 
                  }
              }
          };
          // register the listener, then connect on a background thread
          socket.addListener(adapter);
          socket.connectAsynchronously();
      }catch (Exception e){
        e.printStackTrace();
         FirebaseCrashlytics.getInstance().recordException(e); 
      }

    }

    /**
     * True only after onConnected has run and while the socket is still open; ReconnectTask uses
     * this to decide whether to reconnect.
     */
    public boolean isConnected() {
        return session != null && session.isOpen();
    } 
    public class PingTask extends TimerTask {
        @Override
        public void run() {
             // Opcode 1 sends 'ping' as an ordinary text frame, not as a WebSocket protocol ping
             // (opcode 9).
             if(session != null && session.isOpen()){
                 // text frame carrying "ping"
                 WebSocketFrame pingFrame = new WebSocketFrame();
                 pingFrame.setFin(true);
                 pingFrame.setOpcode(1);
                 pingFrame.setPayload("ping");
                 session.sendFrame(pingFrame);
             }
        }
    }
    public class ReconnectTask extends TimerTask {
        @Override
        public void run() {
            // Holding the instance lock makes this check and connect() mutually exclusive with
            // disconnect().
            synchronized (SignalSocket.this) {
                if(shouldReconnect && !isConnected())
                    connect();
            }
        }
    }
}

package app.session;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import c.f.a.d.e.o.h0;
import c.f.a.d.h.j.b0;
import c.f.a.d.h.j.b3;
import c.f.a.d.h.j.c3;
import c.f.a.d.h.j.d0;
import c.f.a.d.h.j.d3;
import c.f.a.d.h.j.s2;
import c.f.a.d.m.f0;
import app.review.ui.ProfileFragment;

import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.wearable.Asset;
import com.obvetec.services.ApplicationLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Pushes the current session and API endpoints to a paired watch as one data item at path
 * "/userData".
 */
public class WatchDataSync {
   public c.f.a.d.n.b_2 client ;
    public WatchDataSync(Context context){
        c.f.a.d.e.m.a_2<c.f.a.d.n.g_2.a_2> wearableApi = c.f.a.d.n.g_2.a;
        client = new c.f.a.d.n.h.r(context, c.f.a.d.e.m.c_2.a_2.a);
    }
    public void syncUserData(){
        Parcelable.Creator<c.f.a.d.n.f_2> creator = c.f.a.d.n.f_2.CREATOR;
        c.c.a.a.b_2.o("/userData", "path must not be null");
        if (TextUtils.isEmpty("/userData")) {
            throw new IllegalArgumentException("An empty path was supplied.");
        }
        c.f.a.d.n.f_2 request = c.f.a.d.n.f_2.C0(new Uri.Builder().scheme("wear").path("/userData").build());
        HashMap<String, Object> data = new HashMap<>();
        // A guest or absent user sends null token and refresh token, so the watch sees no
        // signed-in session.
        data.put("token",ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest() ?ProfileFragment.currentUser.getToken() :null);
        data.put("refreshToken",ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest() ?ProfileFragment.currentUser.getRefreshToken() :null);
        data.put("lang", ApplicationLoader.language);
        data.put("signalApi", ApplicationLoader.signalApiUrl);
        data.put("ecApi", ApplicationLoader.economicCalendarUrl);
        data.put("ccApi", ApplicationLoader.currencyApiUrl);
        data.put("tokenApi", ApplicationLoader.oauthApiUrl);
        ArrayList<Asset> assets = new ArrayList<>();

        // build the data map entries in key order
        b0 mapBuilder = d3.o();
        Set<String> keySet = data.keySet();
        // Sorting fixes the serialised order regardless of HashMap order: ccApi, ecApi, lang,
        // refreshToken, signalApi, token, tokenApi. The same values then always give the same
        // bytes.
        TreeSet<String> treeSet = new TreeSet<>(keySet);
        ArrayList arrayList = new ArrayList();
        Iterator<String> it = treeSet.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            Object obj2 = data.get(str);
            b0 now = c3.o();
            if (now.n) {
                now.e();
                now.n = false;
            }
            c3.q((c3) now.m, str);
            b3 zzb = s2.a(assets, obj2);
            if (now.n) {
                now.e();
                now.n = false;
            }
            c3.r((c3) now.m, zzb);
            arrayList.add((c3) now.g());
        }
        if (mapBuilder.n) {
            mapBuilder.e();
            mapBuilder.n = false;
        }
        d3.q((d3) mapBuilder.m, arrayList);
        d0 dataMap = (d3) mapBuilder.g();

        byte[] dataMapByteArray;
        try {
            // The buffer is sized to the exact serialised length. If any space is left after
            // writing, the item is rejected with IllegalStateException instead of being sent
            // padded.
            int length = dataMap.b();
            dataMapByteArray = new byte[length];
            Logger logger = c.f.a.d.h.j.q.a;
            c.f.a.d.h.j.n_2 output = new c.f.a.d.h.j.n_2(dataMapByteArray, 0, length);
            dataMap.i(output);
            if (output.z() != 0) {
                throw new IllegalStateException("Did not write as much data as expected.");
            }
        } catch (IOException e) {
            String name = d3.class.getName();
            StringBuilder sb = new StringBuilder(name.length() + 72);
            sb.append("Serializing ");
            sb.append(name);
            sb.append(" to a byte array threw an IOException (should never happen).");
            throw new RuntimeException(sb.toString(), e);
        }
        request.o = dataMapByteArray;

        // Assets are attached under their list index as key, "0", "1" and so on.
        for (int i = 0, size = assets.size(); i < size; i++) {
            String num = Integer.toString(i);
            Asset asset = assets.get(i);
            if (num == null) {
                String valueOf = String.valueOf(asset);
                StringBuilder sb2 = new StringBuilder(valueOf.length() + 26);
                sb2.append("asset key cannot be null: ");
                sb2.append(valueOf);
                throw new IllegalStateException(sb2.toString());
            } else if (asset == null) {
                String valueOf2 = String.valueOf(num);
                throw new IllegalStateException(valueOf2.length() != 0 ? "asset cannot be null: key=".concat(valueOf2) : new String("asset cannot be null: key="));
            } else {
                if (Log.isLoggable("DataMap", 3)) {
                    String valueOf3 = String.valueOf(asset);
                    num.length();
                    valueOf3.length();
                }
                request.n.putParcelable(num, asset);
            }
        }
        request.p = 0;

        c.f.a.d.n.a_2 dataApi =  ((c.f.a.d.n.h.r)client).k;
        c.f.a.d.e.m.d_2 googleApi = ((c.f.a.d.n.h.r)client).h;
        c.f.a.d.n.h.p dataApiImpl = (c.f.a.d.n.h.p)dataApi;
        // The put is sent asynchronously. Success and failure are only printed, so the caller
        // never learns the outcome.
        BasePendingResult basePendingResult = googleApi.a(new c.f.a.d.n.h.n_2(googleApi, request));
      c.f.a.d.e.o.n_2.a_2<c.f.a.d.n.a_2.a_3, c.f.a.d.n.c_2> aAdapter =  c.f.a.d.n.a_2.a_3::f0;
        c.f.a.d.e.o.n_2.b_2 executor = c.f.a.d.e.o.n_2.a;
        c.f.a.d.m.j_2 taskWrapper = new c.f.a.d.m.j_2<>();
        basePendingResult.b(new h0(basePendingResult, taskWrapper, aAdapter, executor));
       f0 task = taskWrapper.a;
        Executor executor2 = c.f.a.d.m.k_2.a;
        task.d(executor2, new c.f.a.d.m.f_2() {
            @Override
            public final void b(Object obj) {
                c.f.a.d.n.c_2 result = (c.f.a.d.n.c_2) obj;
                System.out.println("watch sync success");
            }
        });
        task.c(executor2, new c.f.a.d.m.e_2() {
            @Override
            public final void d(Exception exc) {
                System.out.println("watch sync failed");
            }
        });
    }

}

// Stand-in for the Baidu push SDK's native bridge (not served by the registries here): no native library is shipped, so a call
// throws UnsatisfiedLinkError, as on a device without it.
package com.baidu.android.pushservice.jni;

public class BaiduAppSSOJni {

    public static native byte[] decryptAES(byte[] data, int length, int mode);
}

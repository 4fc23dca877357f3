// Stand-in for Fabric (not served by the registries here): keeps the kits passed to with() and hands them out by class.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    static volatile Fabric singleton;

    private final Map<Class<? extends Kit>, Kit> kits = new HashMap<>();
    private final Logger logger = new DefaultLogger();

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    Fabric fabric = new Fabric();
                    for (Kit kit : kits) {
                        fabric.kits.put(kit.getClass(), kit);
                    }
                    singleton = fabric;
                }
            }
        }
        return singleton;
    }

    /**
     * Before with(), this stub returns null, while Fabric throws IllegalStateException; kits are
     * only stored, never initialized.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        if (singleton == null) {
            return null;
        }
        return kitClass.cast(singleton.kits.get(kitClass));
    }

    public static Logger getLogger() {
        if (singleton == null) {
            return new DefaultLogger();
        }
        return singleton.logger;
    }
}

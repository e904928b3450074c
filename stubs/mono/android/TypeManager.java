/*
 * Stand-in for the .NET for Android runtime's type manager (see Runtime): it activates the
 * managed peer of a Java instance. With no managed code to run here, a peer passes each call on
 * to the Java base method, as a managed override does through its base call.
 */
package mono.android;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class TypeManager {
    private static final Map<Object, Peer> peers = Collections.synchronizedMap(new IdentityHashMap<>());

    private TypeManager() {
    }

    public static void Activate(String typeName, String signature, Object instance, Object[] parameterList) {
        peers.put(instance, new Peer(typeName, instance));
    }

    public static Peer peerOf(Object instance) {
        Peer peer = peers.get(instance);
        if (peer == null) throw new IllegalStateException("No managed peer for " + instance);
        return peer;
    }

    /** The managed object of a Java peer. */
    public static final class Peer {
        public final String typeName;
        /** The native methods that reached this peer, in order. */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        private final Object instance;

        Peer(String typeName, Object instance) {
            this.typeName = typeName;
            this.instance = instance;
        }

        Object call(Class<?> type, String name, MethodType signature, Object[] args) {
            calls.add(name);
            try {
                // The Java method that the native one stands for ("n_onCreate" for "onCreate"),
                // called on the base class without virtual dispatch.
                return MethodHandles.privateLookupIn(type, MethodHandles.lookup())
                        .findSpecial(type.getSuperclass(), name.substring(2), signature, type)
                        .bindTo(instance).invokeWithArguments(args);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
    }
}

/*
 * Stand-in for the .NET for Android runtime (mono.android), which is not here and can't run on
 * this JVM: it registers a Java peer's native methods for its managed type and dispatches each
 * bound call to the managed peer (see TypeManager). It runs no managed code.
 */
package mono.android;

import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {
    /** The bound native methods, by class and method name. */
    private static final Map<String, MethodType> natives = new ConcurrentHashMap<>();

    private Runtime() {
    }

    /** Binds the native methods of each "name:signature:handler" line of methods. */
    public static void register(String managedType, Class<?> type, String methods) {
        for (String method : methods.split("\n")) {
            if (method.isEmpty()) continue;
            String[] parts = method.split(":");
            natives.put(type.getName() + "." + parts[0],
                    MethodType.fromMethodDescriptorString(parts[1], type.getClassLoader()));
        }
    }

    /** A call of the native method name, declared by type, on the peer self. */
    public static Object invoke(Class<?> type, Object self, String name, Object... args) {
        MethodType signature = natives.get(type.getName() + "." + name);
        if (signature == null) {
            throw new UnsatisfiedLinkError("No implementation found for " + type.getName() + "." + name);
        }
        return TypeManager.peerOf(self).call(type, name, signature, args);
    }
}

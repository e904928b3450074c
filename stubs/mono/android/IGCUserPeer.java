/*
 * Stand-in for the .NET for Android runtime's interface of Java peers (see Runtime).
 */
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}

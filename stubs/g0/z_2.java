// Stand-in for the Flutter host (no registry serves Flutter): a host callback told whether a key
// event was handled.
package g0;

public interface z_2 {
    void a(boolean handled);
}

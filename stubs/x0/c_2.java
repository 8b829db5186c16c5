// Stand-in for the Flutter host (no registry serves Flutter): a host callback for a channel reply.
package x0;

public interface c_2 {
    void o(Object reply);
}

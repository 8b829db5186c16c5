// Stand-in for the Flutter host (no registry serves Flutter): the codec of platform-view
// arguments. The stand-in messenger passes values as they are, so it has no members to call.
package io.flutter.plugin.common;

public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}

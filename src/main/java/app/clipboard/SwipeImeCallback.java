/*
 * Zero-argument function reference bound to a SwipeImeService receiver. Each call runs the
 * service's static dismissPanelAfterPull on that receiver and returns Unit.
 */
package app.clipboard;

import com.garvalor.swipekeys.ime.SwipeImeService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class SwipeImeCallback extends FunctionReferenceImpl implements Function0 {
    public final int kind;

    public SwipeImeCallback(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Both branches make the same call, so kind does not change what invoke does.
        switch (kind) {
            case 0: {
                SwipeImeService.dismissPanelAfterPull((SwipeImeService) receiver);
                return Unit.INSTANCE;
            }
            default: {
                SwipeImeService.dismissPanelAfterPull((SwipeImeService) receiver);
                return Unit.INSTANCE;
            }
        }
    }
}

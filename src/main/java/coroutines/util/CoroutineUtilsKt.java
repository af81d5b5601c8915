package coroutines.util;

import coroutines.Continuation;
import coroutines.CoroutineSingletons;
import coroutines.Unit;
import coroutinecontext.CoroutineName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoroutineUtilsKt {
    /**
     * Returns the context's CoroutineName. When none is set, it returns the COROUTINE_SUSPENDED
     * marker instead.
     */
    @Nullable
    public static final Object getCoroutineNameOrUnit(@NotNull Continuation<? super Unit> continuation) {
        CoroutineName coroutineName = continuation.getContext().get(CoroutineName.KEY);
        return coroutineName != null ? coroutineName : CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}

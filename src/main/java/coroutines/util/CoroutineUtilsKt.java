package coroutines.util;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoroutineUtilsKt {
    /**
     * Returns the context's CoroutineName. When none is set, it returns Unit
     * instead.
     */
    @Nullable
    public static final Object getCoroutineNameOrUnit(@NotNull Continuation<? super Unit> continuation) {
        CoroutineName coroutineName = continuation.getContext().get(CoroutineName.Key);
        return coroutineName != null ? coroutineName : Unit.INSTANCE;
    }
}

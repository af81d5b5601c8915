/*
 * Converts values to Ktor OutgoingContent for a content type and charset, and reads values of a
 * given TypeInfo back from a ByteReadChannel; each method takes a Kotlin Continuation, so each is
 * called as a suspending function.
 */
package app.bridge;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.ktor.http.content.OutgoingContent;
import kotlin.coroutines.Continuation;
import io.ktor.http.ContentType;
import io.ktor.util.reflect.TypeInfo;

public interface ContentConverter {
	@Nullable
	Object serialize(@NotNull ContentType contentType, @NotNull Charset charset, @NotNull TypeInfo typeInfo, @Nullable Object value, @NotNull Continuation<? super OutgoingContent> continuation);

	@Nullable
	Object deserialize(@NotNull Charset charset, @NotNull TypeInfo typeInfo, @NotNull io.ktor.utils.io.ByteReadChannel channel, @NotNull Continuation<Object> continuation);
}

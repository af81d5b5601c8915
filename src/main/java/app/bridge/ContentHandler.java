/*
 * Declares one generic step that takes a content type and converter and reports through a callback
 * typed to that converter plus an HttpRequestContext.
 */
package app.bridge;

import core.HttpRequestContext;
import http.ContentType;

import org.jetbrains.annotations.NotNull;

import callback.ResultCallback2;

public interface ContentHandler {
	<T extends ContentConverter> void handle(@NotNull ContentType contentType,
				@NotNull T converter,
				@NotNull ResultCallback2<? super T, HttpRequestContext> resultCallback);
}

// A stand-in for Didomi's DidomiCallable (io.didomi.sdk:android), which can't be had here.
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {
    void call() throws Exception;
}

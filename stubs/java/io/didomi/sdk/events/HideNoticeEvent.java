// A stand-in for Didomi's HideNoticeEvent (io.didomi.sdk:android), which can't be had here.
package io.didomi.sdk.events;

public class HideNoticeEvent {
}

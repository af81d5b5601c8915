// A stand-in for Didomi's EventListener (io.didomi.sdk:android), which can't be had here.
package io.didomi.sdk.events;

public class EventListener {

    public void consentChanged(ConsentChangedEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }

    public void showNotice(ShowNoticeEvent event) {
    }
}

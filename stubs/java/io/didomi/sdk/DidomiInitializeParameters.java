// A stand-in for Didomi's DidomiInitializeParameters (io.didomi.sdk:android), which can't be had
// here: it only carries the values it is given.
package io.didomi.sdk;

public class DidomiInitializeParameters {

    public final String apiKey;
    public final String noticeId;

    public DidomiInitializeParameters(String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
                                      String providerId, boolean disableDidomiRemoteConfig, String languageCode,
                                      String noticeId, String tvNoticeId, boolean androidTvEnabled) {
        this.apiKey = apiKey;
        this.noticeId = noticeId;
    }
}

/*
 * Fetches a URL with the app's user agent and custom SSL enabled, then runs a media sniffer over
 * the response. The result is a three-way code: the request failed, the content is plain, or the
 * content is a playlist.
 */
package app.remote;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

import api.ApiConstants;
import api.RadioApi;
import http.HttpCall;
import playlist.m3u.M3uParser;
import model.SniffOptions;
import sniffer.MediaSniffer;

public class RemoteProbe {

    // Returns 0 when the request or detection fails, 1 for plain content, 2 when the content is recognized as M3uParser
    public Integer probeImageType(@NonNull String url) {
        HttpCall.HttpCallBuilder builder = new HttpCall.HttpCallBuilder()
                .url(url)
                .addHeader(ApiConstants.USER_AGENT, RadioApi.getUserAgent());
        // Starts at 1 so that a successful fetch the sniffer does not map to M3uParser reports
        // plain content.
        int result = 1;
        HttpCall httpCall = builder
                .useCustomSsl(true)
                .build();
        InputStream inputStream = null;
        try {
            // The request is executed and its content type read before the body stream is taken;
            // both the type and the stream are passed to the sniffer.
            String contentType = httpCall.execute().getContentType();
            MediaSniffer sniffer = new MediaSniffer();
            SniffOptions options = new SniffOptions();
            inputStream = httpCall.getInputStream();
            if (sniffer.sniff(
                    url,
                    contentType,
                    inputStream,
                    options
            ) instanceof M3uParser) {
                // Setting 2 is the last step in the try block, so a later exception cannot turn it
                // into 0.
                result = 2;
            }
        } catch (Exception e) {
            // Any exception from executing, reading or sniffing yields 0.
            result = 0;
        } finally {
            // Once obtained, the stream is closed on every path, and a close failure is ignored so
            // it cannot change the result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }
}

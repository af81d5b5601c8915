/*
 * Posts tag data through a Retrofit service and returns the parsed reply. A lazily created
 * singleton derives its own client from RadioAPI's client and registers with ApiManager, which can
 * push a replacement through updateClient; that rebuilds the Retrofit service around it.
 * sendTagAsync wraps the blocking sendTag in a task queued on one shared single-thread executor,
 * so sends run one after another. The pending task and Call are kept in lastTask and lastCall so
 * cancelLastCall can abort both. The callback then receives the unchanged filePos and the reply,
 * or null on failure.
 */
package com.hv.galsarel.data.api.tags;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.g;
import com.hv.galsarel.data.api.ApiManager;
import com.hv.galsarel.data.api.RadioAPI;
import com.hv.galsarel.dev.b;
import com.hv.galsarel.helpers.p;
import com.hv.galsarel.proto.SimpleAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.w;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TagsAPI implements ApiManager.ApiClient {

    /**
     * filePos is passed through unchanged from sendTagAsync; response is null when the request
     * failed, threw or was cancelled.
     */
    public interface OnGetTagInfo {
        void onInfo(long filePos, @Nullable SendTagResponse response);
    }

    private final b.a_2 LOG = b.a("TagsApi");

    private w client;
    private TagsAPIService mTagsAPIService;

    private Call<SendTagResponse> lastCall = null;
    private AsyncTask lastTask = null;

    /**
     * Static, so every task queued here, including those submitted by other code through
     * getExecutorService, runs in submission order on one thread.
     */
    private static final ExecutorService exec = Executors.newSingleThreadExecutor(p.a("Tags/iTunes Task"));
    @NonNull
    public static ExecutorService getExecutorService() {
        return exec;
    }

    private static volatile TagsAPI singleton = null;
    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads. Only the first caller's ctx is used, and later contexts are ignored.
     */
    public static TagsAPI with(@NonNull Context ctx) {
        if (singleton == null) {
            synchronized (TagsAPI.class) {
                if (singleton == null) {
                    singleton = new TagsAPI(ctx);
                }
            }
        }
        return singleton;
    }

    private TagsAPI(@NonNull Context ctx) {
        // The client starts from RadioAPI's current client and gets two 5-second settings, leaving
        // RadioAPI's own client unchanged.
        w.a_2 builder = RadioAPI.withNonAsync(ctx).getClient().y();
        builder.a(5, TimeUnit.SECONDS);
        builder.b(5, TimeUnit.SECONDS);
        client = builder.a();

        // This Retrofit setup is repeated in updateClient, so the two must be changed together.
        mTagsAPIService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new g().a().c()))
                .client(client)
                .baseUrl("http://api.radio-app.example/v1/")
                .build()
                .create(TagsAPIService.class);


        ApiManager am = ApiManager.getInstance();
        // Without an ApiManager instance the client is never registered and never receives
        // replacement clients.
        if(am != null) {
            am.registerClient(this);
        }

    }

    @Override
    public w getCurrentClient() {
        return client;
    }

    @Override
    public void updateClient(w newClient) {
        // Calls already created keep the previous service; only calls made after this use
        // newClient.
        client = newClient;
        mTagsAPIService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new g().a().c()))
                .client(client)
                .baseUrl("http://api.radio-app.example/v1/")
                .build()
                .create(TagsAPIService.class);
    }

    @Override
    public int getClientType() {
        return 1;
    }

    /**
     * Either field may be null when nothing is pending. Cancelling the Call makes a blocked
     * execute throw, which sendTag logs and turns into null. The task's own cancelled flag keeps
     * the callback from firing.
     */
    public void cancelLastCall() {
        if(lastTask!=null){
            lastTask.cancel(true);
        }
        if(lastCall!=null){
            lastCall.cancel();
        }
    }

    @Nullable
    private SendTagResponse sendTag(@NonNull SendTagData data) {
        lastCall = mTagsAPIService.sendTag(data);
        try {
            Response<SendTagResponse> resp = lastCall.execute();
            if(resp.isSuccessful()){
                lastCall = null;
                return resp.body();
            }
        } catch (Exception e) {
            RadioAPI.logException(e, "log/tags");
        }
        lastCall = null;
        return null;
    }

    public void sendTagAsync(final long filePos, @NonNull final SendTagData data, @Nullable final OnGetTagInfo callback) {
        // Each call overwrites lastTask, so cancelLastCall reaches only the most recent task;
        // earlier queued tasks still run and report.
        lastTask = new SimpleAsyncTask("Tags API Task") {
            @Override
            public void backgroundJob() {
                SendTagResponse resp = sendTag(data);
                // The field is cleared only if it still points at this task, so a newer task
                // recorded meanwhile stays cancellable.
                if(lastTask == this) lastTask = null;
                // A cancelled task drops its result silently, even when the server answered.
                if(isCancelled()) {
                    return;
                }

                if(callback != null) callback.onInfo(filePos, resp);
            }

            @Override
            protected void onCancelled(Void aVoid) {

            }
        }.executeOnExecutor(exec);
    }

}

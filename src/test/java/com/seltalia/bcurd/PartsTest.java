/*
 * Checks that network failures reach callers as readable messages. Plan loading goes through
 * RetrofitClient, and BodySegmenter uploads go through their own callback. loadPlans waits on the
 * error field, so each call finishes before the next assertion.
 */
package com.seltalia.bcurd;

import static org.junit.Assert.*;

import callback.ApiCallback;
import com.seltalia.bcurd.mvp.model.BaseResponse;
import com.seltalia.bcurd.mvp.model.VipBean;
import common.AppConfig;
import java.io.File;
import java.nio.file.Files;
import manager.ApiProvider;
import manager.BodySegmenter;
import manager.RetrofitClient;
import org.junit.Test;

public class PartsTest extends AppTestBase {
    /**
     * null while a load is pending, "none" after a success, otherwise the message of the failure.
     */
    private String error;

    private void loadPlans() {
        // Cleared before each request so that the wait below cannot pass on an old result.
        error = null;
        ApiProvider provider = new ApiProvider();
        RetrofitClient.Companion.create(provider).call(provider.getService().getVipList(), new ApiCallback<BaseResponse<VipBean>>() {
            public void onNext(BaseResponse<VipBean> response) {
                error = "none";
            }

            public void onError(com.seltalia.library.net.neterror.Throwable e) {
                error = e.getMessage();
            }
        });
        waitUntil(() -> error != null);
    }

    @Test
    public void requestFailuresReachTheCallbackAsReadableMessages() {
        loadPlans();
        assertEquals("none", error);
        // The server is still up but this path does not exist, so the load fails with the 404
        // status.
        AppConfig.INSTANCE.setBaseUrl("http://127.0.0.1:" + server.port() + "/missing/");
        loadPlans();
        assertEquals("服务器错误(404)", error);
        // With no server at all, the connection fails, which gives a different message from an
        // HTTP error.
        server.stop();
        loadPlans();
        assertEquals("网络连接失败，请检查网络", error);
    }

    @Test
    public void uploadFailureReachesTheSegmenterCallback() throws Exception {
        File photo = new File(app.getCacheDir(), "p.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        String[] result = new String[2];
        BodySegmenter segmenter = BodySegmenter.Companion.getInstance();
        BodySegmenter.ImageProcessorCallback callback = new BodySegmenter.ImageProcessorCallback() {
            public void onSuccess(String url) {
                result[0] = url;
            }

            public void onError(String info) {
                result[1] = info;
            }
        };
        // The callback is set after process, so the success has to reach it even when the callback
        // comes late.
        segmenter.process("bodySeg", photo.getPath());
        segmenter.setCallback(callback);
        waitUntil(() -> result[0] != null);
        server.stop();
        segmenter.process("bodySeg", photo.getPath());
        // The sleep gives the failure time to arrive before the callback is set, so this checks
        // that a result is held until a callback exists.
        Thread.sleep(500); // a result that comes before the callback is kept for it
        segmenter.setCallback(callback);
        waitUntil(() -> result[1] != null);
        assertEquals("网络连接失败，请检查网络", result[1]);
    }
}

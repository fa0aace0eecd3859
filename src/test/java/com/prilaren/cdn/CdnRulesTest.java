package com.prilaren.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.EncryptShaderUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class CdnRulesTest {

    @Test
    public void failuresSwitchToTheNextSourceThenTellTheListenerWhenEveryOneFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.context = app;
        EncryptShaderUtil.instance.init(app);
        // DEBUG reads the source list of ad_test.json: two sources on this machine, both closed.
        CdnConfigManager.DEBUG = true;
        try {
            CdnConfigManager cdn = CdnConfigManager.getInstance();
            AtomicBoolean allFailed = new AtomicBoolean();
            cdn.setFailureListener(() -> allFailed.set(true));
            cdn.init("mage", "", "test1", null, null);
            assertEquals("http://127.0.0.1:8080/mage/", cdn.getSelfSrcUrl());

            boolean switched = false;
            for (int i = 0; i < 600 && !allFailed.get(); i++) {
                cdn.reportRequestFailure(null, 500, null);
                Thread.sleep(10);
                switched |= "http://127.0.0.1:8081/mage/".equals(cdn.getSelfSrcUrl());
            }
            assertTrue("switched to the second source", switched);
            assertTrue("the listener heard that every source failed", allFailed.get());
        } finally {
            CdnConfigManager.DEBUG = false;
        }
    }

    @Test
    public void theFormatterReportsHitSuccessAndSizeOfAResponse() throws Exception {
        JSONObject hit = new JSONObject(CdnResponseFormatter.buildLog(response("x-cache", "HIT from edge", 1536), 0));
        assertTrue(hit.getBoolean("hit"));
        assertTrue(hit.getBoolean("success"));
        assertEquals("1.50KB", hit.getString("size"));

        JSONObject miss = new JSONObject(CdnResponseFormatter.buildLog(response("cf-cache-status", "MISS", 512), 0));
        assertEquals(false, miss.getBoolean("hit"));
        assertEquals("512B", miss.getString("size"));
        assertEquals("1.00MB", new JSONObject(CdnResponseFormatter.buildLog(response("x-cache", "HIT", 1 << 20), 0)).getString("size"));
    }

    private static Response response(String header, String value, int size) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header(header, value)
                .body(ResponseBody.create(MediaType.get("text/plain"), new byte[size]))
                .build();
    }
}

package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** OSS upload against a local STS server and object store. */
@RunWith(RobolectricTestRunner.class)
public class OssUploaderTest {

    @Test
    public void contentIsPutWithTemporaryCredentials() throws Exception {
        final int[] putStatus = {200};
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/sts")) {
                    return new MockResponse().setBody("{\"StatusCode\":200,\"AccessKeyId\":\"id\",\"AccessKeySecret\":\"secret\","
                            + "\"SecurityToken\":\"token\",\"Expiration\":\"2099-01-01T00:00:00Z\"}");
                }
                return new MockResponse().setResponseCode(putStatus[0]).setHeader("x-oss-request-id", "r1");
            }
        });
        server.start();
        try {
            OssUploader.init(RuntimeEnvironment.getApplication(), server.url("/sts").toString(),
                    "http://127.0.0.1:" + server.getPort(), "bucket", "dir", "report", "f1");
            assertTrue(OssUploader.upload("10.0.0.1", "http://cb", new byte[]{7, 8, 9}, "item"));
            assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
            RecordedRequest put = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("PUT", put.getMethod());
            assertTrue(put.getPath(), put.getPath().contains("dir/f1"));
            assertEquals(3, put.getBodySize());
            assertTrue(put.getHeader("Authorization").startsWith("OSS id:"));
            putStatus[0] = 403;
            assertFalse(OssUploader.upload("10.0.0.1", "http://cb", new byte[]{1}, "item"));
        } finally {
            server.shutdown();
        }
    }
}

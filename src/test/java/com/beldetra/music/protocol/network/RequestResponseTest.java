/*
 * Runs a JDK HttpServer on a free loopback port and points ProtocolDef.URL_BELDETRA_MUSIC at it.
 * Each test then posts a GetMusicListRequest through AsyncNetworkUtils. Before posting, a test
 * sets mAnswer as the body the server returns; the handler saves the decoded form body in
 * mReceived. The callbacks set mResult or mError and then mDone, and the tests check which one
 * fired.
 */
package com.beldetra.music.protocol.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.support.http.networkhandler.BaseErrorListener;
import com.android.support.http.networkutils.AsyncNetworkUtils;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.entitys.MusicResult;
import com.beldetra.music.protocol.ProtocolDef;
import com.beldetra.music.protocol.music.GetMusicListRequest;
import com.beldetra.music.protocol.network.response.BaseEntityResponse;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * A request's form fields reach a server on this machine, and its answer envelope reaches the
 * entity or the error listener.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestResponseTest {

    private HttpServer mServer;
    private String mReceived;
    private String mAnswer;

    private MusicResult mResult;
    private Throwable mError;
    private boolean mDone;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/api.php", exchange -> {
            // Decoded so that assertions can compare plain text such as "genre=1,3" rather than
            // its percent-encoded form.
            mReceived = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8), "UTF-8");
            byte[] body = mAnswer.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so non-ASCII answers
            // are not cut off.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // The static URL is set before every test so that requests reach this server and its
        // current port.
        ProtocolDef.URL_BELDETRA_MUSIC = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api.php";
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so that
     * callbacks posted there can run. If neither callback fires, assertTrue(mDone) fails the test.
     */
    private void post() throws InterruptedException {
        AsyncNetworkUtils.getAsyncNetworkUtils().PostRequest(RuntimeEnvironment.getApplication(),
                new GetMusicListRequest("K", "1,3"), new BaseEntityResponse<MusicResult>(MusicResult.class) {
                    @Override
                    public void onSuccess(MusicResult result) {
                        mResult = result;
                        mDone = true;
                    }
                }, null, new BaseErrorListener() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                        mError = throwable;
                        mDone = true;
                    }
                });
        for (int i = 0; i < 500 && !mDone; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mDone);
    }

    @Test
    public void formFieldsReachServerAndDataReachesEntity() throws Exception {
        mAnswer = "{\"code\":0,\"msg\":\"\",\"data\":{\"music\":[{\"music_id\":\"7\",\"name\":\"Song\","
                + "\"singer\":\"Singer\",\"url\":\"http://127.0.0.1/7.mp3\"}]}}";
        post();
        // The request's fields arrive in this order, with the action and module added to the mood
        // code and genre list.
        assertEquals("action=matchMusic&module=HyMatching&rc_main=K&genre=1,3", mReceived);
        assertNull(mError);
        Music music = mResult.getMusic().get(0);
        assertEquals("7", music.getMusic_id());
        assertEquals("Song", music.getName());
        assertEquals("http://127.0.0.1/7.mp3", music.getUrl());
    }

    @Test
    public void nonZeroCodeReachesErrorListener() throws Exception {
        // A nonzero code sends the msg text to the error listener, and onSuccess never runs.
        mAnswer = "{\"code\":3,\"msg\":\"no such action\",\"data\":{}}";
        post();
        assertNull(mResult);
        assertTrue(mError.getMessage().contains("no such action"));
    }

    @Test
    public void unreadableBodyReachesErrorListener() throws Exception {
        mAnswer = "<html>not json</html>";
        post();
        assertNull(mResult);
        assertTrue(mError != null);
    }
}

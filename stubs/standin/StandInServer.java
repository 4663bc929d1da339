/*
 * Stand-in for the app's servers: one HTTP server on 127.0.0.1 with a free port, started in-process
 * by runs and tests (or alone through main). It serves the music server (MusicApi) and the emotion
 * server (EmotionApi).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server binds its port when made; a run points the app at it, e.g.
 * ProtocolDef.URL_BELDETRA_MUSIC = server.getBaseUrl() + "/api.php" and
 * NetTransfer.URL_BELDETRA_EMOTION = server.getBaseUrl() + "/emotion".
 */
public class StandInServer {

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final MusicApi mMusicApi;
    private final EmotionApi mEmotionApi = new EmotionApi();

    /**
     * Serves the data in stubs/standin, relative to the working directory (the project root).
     */
    public StandInServer() throws IOException {
        this(new File("stubs/standin"));
    }

    /**
     * Serves the data in dataDir: catalogue.json and mp3/.
     */
    public StandInServer(File dataDir) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mMusicApi = new MusicApi(dataDir, getBaseUrl());
        mMusicApi.register(mServer);
        mEmotionApi.register(mServer);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * "http://127.0.0.1:PORT".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public MusicApi getMusicApi() {
        return mMusicApi;
    }

    public EmotionApi getEmotionApi() {
        return mEmotionApi;
    }

    /**
     * Runs the server alone until stopped; args[0], if given, is the data folder.
     */
    public static void main(String[] args) throws IOException {
        StandInServer server = args.length > 0 ? new StandInServer(new File(args[0])) : new StandInServer();
        server.start();
        System.out.println("Music server stand-in: " + server.getBaseUrl() + "/api.php");
        System.out.println("Emotion server stand-in: " + server.getBaseUrl() + "/emotion");
    }
}

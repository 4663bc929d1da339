package com.beldetra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetra.music.audioplay.AudioPlaybackService;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.modules.home.HomeActivity;
import com.beldetra.music.modules.home.LocalActivity;
import com.beldetra.music.modules.init.InitActivity;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.musictag.BeldetraMusicTagService;
import com.beldetra.music.musictag.ScanningMusicService;
import com.beldetra.music.musictag.musicdb.LocalMusicDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Local music: MP3s on the phone's storage are scanned, tagged by mood through the music server,
 * filtered by mood and played.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    private StandInServer mServer;
    private EmoMusicApplication mApp;
    private HomeActivity mHome;

    @Before
    public void startPhone() {
        // the store outlives each test's application; a new phone has no local music
        LocalMusicDB.getLocalMusicDB(PhoneRun.app()).dropTable();
        // Home is opened once per test; openLocal taps its local-music button.
        mServer = PhoneRun.startPhone();
        mApp = (EmoMusicApplication) PhoneRun.app();
        mHome = PhoneRun.open(new Intent(mApp, HomeActivity.class));
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Restores the default time zone, which the half-hour test changes.
        TimeZone.setDefault(null);
    }

    private static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Copies the stand-in MP3 to this storage path; a null MP3 writes a file that is no music. */
    private static void place(String mp3, String path) throws Exception {
        // Creates parent folders so nested paths such as Music/old/dusk.mp3 can be written; the
        // copy fails if the file already exists, because no replace option is given.
        storage(path).getParentFile().mkdirs();
        if (mp3 == null) {
            Files.writeString(storage(path).toPath(), "not music");
        } else {
            Files.copy(new File("stubs/standin/mp3/" + mp3).toPath(), storage(path).toPath());
        }
    }

    /** A song that an earlier visit stored, tagged with this mood. */
    private static void stored(String name, String path, String mood) {
        Music music = new Music();
        music.setName(name);
        music.setSinger("歌手");
        // 62208 ms is 1 min 2.208 s, which the list shows as 01:02.
        music.setMp3Time(62208L);
        music.setOssaddr(storage(path).getAbsolutePath());
        music.setRc_main(mood);
        LocalMusicDB.getLocalMusicDB(PhoneRun.app()).insertLocalMusic(music);
    }

    private LocalActivity openLocal() {
        mHome.findViewById(R.id.activity_home_local).performClick();
        LocalActivity local = PhoneRun.followNextActivity();
        // Waits 100 ms so the screen's start-up work has run.
        PhoneRun.idle(100);
        return local;
    }

    /**
     * The system's part when the app starts a service that runs already: the running one gets
     * the start command (after the screen's 100 ms wait for it, in which its listener attaches).
     */
    private static void startCommandOnRunning(Service running) throws InterruptedException {
        // 300 ms covers the screen's 100 ms wait with room to spare.
        Thread.sleep(300);
        // Delivers the intent the app last asked to start, with flags 0 and start id 2 as for a
        // second start.
        running.onStartCommand(shadowOf(PhoneRun.app()).getNextStartedService(), 0, 2);
    }

    /** The count that the side menu shows in this row ("" when hidden). */
    private static String count(LocalActivity local, int menuId) {
        TextView count = (TextView) local.findViewById(menuId).findViewById(R.id.localMusicCountTextView);
        // A hidden count reads as an empty string, so a mood with no songs compares equal to "".
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static String text(LocalActivity local, int id) {
        return ((TextView) local.findViewById(id)).getText().toString();
    }

    @Test
    public void scanFindsMinuteLongMp3sInFoldersMergesWithStoredOnesAndShowsProgress() throws Exception {
        place("bright.mp3", "bright.mp3");
        place("calm.mp3", "Music/calm.mp3");
        place("dusk.mp3", "Music/old/dusk.mp3");
        place("short.mp3", "Download/short.mp3");
        place(null, "Download/broken.mp3");
        place(null, "notes.txt");
        // calm.mp3 keeps its stored mood C, while gone.mp3 has no file in storage.
        stored("湖心月", "Music/calm.mp3", "C");
        stored("Gone", "gone.mp3", "K");

        // the app scans at start
        PhoneRun.launch(InitActivity.class);
        // Runs the service the launch asked for and returns it, so the test can poll its status.
        ScanningMusicService scanning = (ScanningMusicService) PhoneRun.startServices();
        PhoneRun.idleUntil(() -> scanning.getRunningStatus() == ScanningMusicService.RunningStatus.END_SCANNING_MUSIC, 20000);
        LocalActivity local = openLocal();
        // 3 = bright, calm and dusk; short.mp3, the non-music broken.mp3, notes.txt and the
        // missing gone.mp3 aren't counted, C keeps its one song and K has none.
        assertEquals("全部 本地音乐 (3)", text(local, R.id.titleTextView));
        assertEquals("3", count(local, R.id.local_slidingmenu_all));
        assertEquals("1", count(local, R.id.local_slidingmenu_c));
        assertEquals("", count(local, R.id.local_slidingmenu_k));
        String texts = PhoneRun.texts(local);
        // On failure the message shows every text on the screen.
        assertTrue(texts, texts.contains("晴天小步") && texts.contains("湖心月") && texts.contains("Dusk Road"));

        // a scan asked for on the screen shows its progress
        local.findViewById(R.id.scanningTextView).performClick();
        // The scan asked for on the screen reaches the running service, as the system would
        // deliver it.
        startCommandOnRunning(scanning);
        PhoneRun.idleUntil(() -> text(local, R.id.perTextView).equals("100%")
                && local.findViewById(R.id.scanningTextView).isShown(), 20000);
        String path = text(local, R.id.pathTextView);
        // The path shown is non-empty and at most 40 characters long.
        assertTrue(path, path.length() > 0 && path.length() <= 40);
        assertEquals("全部 本地音乐 (3)", text(local, R.id.titleTextView));
        assertEquals("1", count(local, R.id.local_slidingmenu_c));
    }

    @Test
    public void songLengthShowsInMinutesInAHalfHourTimeZone() throws Exception {
        // Kolkata is UTC+5:30; the song length of 62208 ms must still show as 01:02 here, with no
        // half-hour offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        place("calm.mp3", "calm.mp3");
        stored("湖心月", "calm.mp3", "C");
        assertTrue(PhoneRun.texts(openLocal()).contains("01:02"));
    }

    @Test
    public void noMp3sGiveTheEmptyResult() {
        LocalActivity local = openLocal();
        // The scan starts after the screen is open, so the screen itself shows the scan ending
        // with no songs.
        PhoneRun.startServices();
        PhoneRun.idleUntil(() -> local.findViewById(R.id.scanningTextView).isShown(), 20000);
        assertEquals("扫描完成，当前没有本地音乐", text(local, R.id.scanningTitleTextView));
        assertEquals("100%", text(local, R.id.perTextView));
        local.findViewById(R.id.local_slidingmenu_all).performClick();
        assertEquals("全部 本地音乐 (0)", text(local, R.id.titleTextView));
    }

    @Test
    public void tagsKnownSongsByNameOthersByFeaturesAndRefreshesCountsAndList() throws Exception {
        place("bright.mp3", "bright.mp3");
        place("calm.mp3", "Music/calm.mp3");
        place("dusk.mp3", "Music/dusk.mp3");
        place("pulse.mp3", "pulse.mp3");
        LocalActivity local = openLocal();
        PhoneRun.startServices();
        PhoneRun.idleUntil(() -> text(local, R.id.titleTextView).equals("全部 本地音乐 (4)"), 20000);

        // a mood picked asks whether to tag; yes, but without a network tagging stops at once
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        local.findViewById(R.id.local_slidingmenu_t).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否按照情绪分类？", shadowOf(dialog).getMessage());
        // Here the negative button starts tagging; the positive one, used in the filter test, only
        // filters the list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PhoneRun.idle(0);
        BeldetraMusicTagService tagging = (BeldetraMusicTagService) PhoneRun.startServices();
        PhoneRun.idleUntil(() -> tagging.getRunningStatus() == BeldetraMusicTagService.RunningStatus.END_MUSIC_TAG, 20000);
        // With no network, tagging ended without sending a single name lookup.
        assertTrue(mServer.getMusicApi().requests("getMusicTagByMusicName").isEmpty());

        // with the network back, the next visit tags them while the person watches one mood
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Going back and reopening the screen starts tagging again through a new visit.
        local.findViewById(R.id.activity_local_back).performClick();
        LocalActivity again = openLocal();
        // Y shows as 忧郁 with no songs before tagging.
        again.findViewById(R.id.local_slidingmenu_y).performClick();
        assertEquals("忧郁 本地音乐 (0)", text(again, R.id.titleTextView));
        startCommandOnRunning(tagging);
        // Waits up to 400 s for one name lookup per song (four in all) and for tagging to end.
        PhoneRun.idleUntil(() -> mServer.getMusicApi().requests("getMusicTagByMusicName").size() == 4
                && tagging.getRunningStatus() == BeldetraMusicTagService.RunningStatus.END_MUSIC_TAG, 400000);
        PhoneRun.idle(100);
        List<Map<String, String>> detected = mServer.getMusicApi().requests("detectUserMusic");
        // Two of the four songs were tagged by uploading audio features, each with non-empty
        // height and strength fields.
        assertEquals(2, detected.size());
        for (Map<String, String> form : detected) {
            assertTrue(form.toString(), !form.get("data_height").isEmpty() && !form.get("data_strength").isEmpty());
        }
        // K, C, Y and T get one song each and D none; the open Y list refreshes to its one song,
        // Dusk Road.
        assertEquals("1", count(again, R.id.local_slidingmenu_k));
        assertEquals("1", count(again, R.id.local_slidingmenu_c));
        assertEquals("1", count(again, R.id.local_slidingmenu_y));
        assertEquals("1", count(again, R.id.local_slidingmenu_t));
        assertEquals("", count(again, R.id.local_slidingmenu_d));
        assertEquals("忧郁 本地音乐 (1)", text(again, R.id.titleTextView));
        ListView list = (ListView) again.findViewById(R.id.local_music_list_recyclerview);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(PhoneRun.texts(again).contains("Dusk Road"));
    }

    @Test
    public void moodMenuFiltersAndATapPlaysTheShownListFromThatSong() throws Exception {
        place("bright.mp3", "Music/bright.mp3");
        place("pulse.mp3", "Music/pulse.mp3");
        place("calm.mp3", "calm.mp3");
        // Three stored songs: two tagged K and one tagged C.
        stored("晴天小步", "Music/bright.mp3", "K");
        stored("Pulse Line", "Music/pulse.mp3", "K");
        stored("湖心月", "calm.mp3", "C");
        LocalActivity local = openLocal();
        assertEquals("3", count(local, R.id.local_slidingmenu_all));
        assertEquals("2", count(local, R.id.local_slidingmenu_k));
        assertEquals("1", count(local, R.id.local_slidingmenu_c));

        local.findViewById(R.id.local_slidingmenu_k).performClick();
        // The positive button only filters: K shows as 快乐 with its two songs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneRun.idle(0);
        assertEquals("快乐 本地音乐 (2)", text(local, R.id.titleTextView));
        ListView list = (ListView) local.findViewById(R.id.local_music_list_recyclerview);
        assertEquals(2, list.getAdapter().getCount());

        // Tapping row 1 hands the service the shown two-song list and starts it at pulse.mp3.
        list.getAdapter().getView(1, null, list).performClick();
        MainActivity main = PhoneRun.followNextActivity();
        AudioPlaybackService service = mApp.getService();
        PhoneRun.idleUntil(service::isPlayingMusic, 20000);
        assertEquals(EmoMusicApplication.PlayMusicType.EMO_LOCAL, mApp.getPlayMusicType());
        assertEquals(2, service.getMusicList().size());
        assertEquals(storage("Music/pulse.mp3").getAbsolutePath(), service.getCurrMusic().getOssaddr());
        assertEquals("Pulse Line", ((TextView) main.findViewById(R.id.main_music_name)).getText().toString());
    }
}

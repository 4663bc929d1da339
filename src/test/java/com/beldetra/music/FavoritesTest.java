package com.beldetra.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetra.music.audioplay.AudioPlaybackService;
import com.beldetra.music.db.MusicDao;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.modules.home.CollectionActivity;
import com.beldetra.music.modules.home.HomeActivity;
import com.beldetra.music.modules.home.LocalActivity;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.musictag.musicdb.LocalMusicDB;
import com.beldetra.music.protocol.ProtocolDef;
import com.beldetra.remind.libaray.utils.ConfigManager;
import com.beldetra.umenglibrary.UmengSocialLogin;
import com.beldetra.umenglibrary.User;
import com.umeng.socialize.PlatformShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Sign-in, favorites (add, list, delete, play) and share, from the main screen and Collection.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private StandInServer mServer;
    private AudioPlaybackService mService;

    @Before
    public void startPhone() {
        mServer = PhoneRun.startPhone();
        mService = ((EmoMusicApplication) PhoneRun.app()).getService();
        // Emptying the store lets every count in a test start from zero.
        MusicDao.getInstance(PhoneRun.app()).clear();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Plays mood 0 to reach the main screen, taps the user menu and waits up to 5 s for a stored
     * user that has a server uid; a user without a uid doesn't count.
     */
    private MainActivity signIn() {
        MainActivity main = PhoneRun.playMood(0);
        main.findViewById(R.id.main_menu_user).performClick();
        PhoneRun.idleUntil(() -> UmengSocialLogin.getUser(main) != null && UmengSocialLogin.getUser(main).getUid() != null, 5000);
        return main;
    }

    /** Plays the mood at this grid position and favorites its first song from the main screen. */
    private void favoriteMood(int position) {
        MainActivity main = PhoneRun.playMood(position);
        // The count is taken before the click, so the wait looks for exactly one new row.
        int before = MusicDao.getInstance(main).getCount();
        main.findViewById(R.id.main_favorite).performClick();
        PhoneRun.idleUntil(() -> MusicDao.getInstance(main).getCount() == before + 1, 5000);
    }

    private static View row(RecyclerView list, int position) {
        // Runs pending work first, then measures and lays the list out at 720x2000 so its rows
        // exist as child views; position is a child index, which equals the adapter position only
        // while every row fits.
        PhoneRun.idle(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.getChildAt(position);
    }

    @Test
    public void signInStoresTheServerUserAndShowsIt() {
        MainActivity main = signIn();
        User user = UmengSocialLogin.getUser(main);
        // The sign-in request carried the platform uid, and the stored user holds the uid the
        // server returned.
        assertEquals("weixin_10001", mServer.getMusicApi().requests("otherPlatLogin").get(0).get("platuid"));
        assertEquals("10001", user.getUid());
        assertEquals(user.getScreen_name(), ((TextView) main.findViewById(R.id.main_menu_name)).getText().toString());
        HomeActivity home = PhoneRun.open(new Intent(PhoneRun.app(), HomeActivity.class));
        // Home shows its collection entry once a user is signed in.
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_collection).getVisibility());
    }

    @Test
    public void signInThatTheServerRefusesKeepsNoUserAndIsRetried() {
        MainActivity main = PhoneRun.playMood(0);
        // With the server down, sign-in ends in the network error toast and no user is stored.
        mServer.stop();
        main.findViewById(R.id.main_menu_user).performClick();
        PhoneRun.idleUntil(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertNull(UmengSocialLogin.getUser(main));

        // A new server lets the same button sign in successfully on the second try.
        mServer = PhoneRun.startServer(null);
        main.findViewById(R.id.main_menu_user).performClick();
        PhoneRun.idleUntil(() -> UmengSocialLogin.getUser(main) != null && "10001".equals(UmengSocialLogin.getUser(main).getUid()), 5000);
    }

    @Test
    public void signedOutFavoritingAsksToSignIn() {
        MainActivity main = PhoneRun.playMood(0);
        main.findViewById(R.id.main_favorite).performClick();
        PhoneRun.idle(0);
        assertEquals("请先登录再收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MusicDao.getInstance(main).getCount());
    }

    @Test
    public void favoritesAreListedPlayedAndDeleted() {
        signIn();
        favoriteMood(0);
        favoriteMood(1);
        favoriteMood(2);
        // Three moods give three favorites on the server for user 10001.
        assertEquals(3, mServer.getMusicApi().getFavoriteMusicIds("10001").size());

        CollectionActivity collection = PhoneRun.open(new Intent(PhoneRun.app(), CollectionActivity.class));
        RecyclerView list = (RecyclerView) collection.findViewById(R.id.collection_music_list_recyclerview);
        assertEquals(3, list.getAdapter().getCount());

        // a tap plays the favorites from that song
        row(list, 1).performClick();
        Intent play = PhoneRun.nextActivityIntent();
        assertEquals(1, play.getIntExtra("local_music_index", -1));
        PhoneRun.open(play);
        PhoneRun.idleUntil(() -> mService.isPlayingMusic() && mService.getCurrPlayIndex() == 1, 20000);
        assertEquals(EmoMusicApplication.PlayMusicType.EMO_FAVORITE, ((EmoMusicApplication) PhoneRun.app()).getPlayMusicType());
        assertEquals(MusicDao.getInstance(collection).queryAllMusic().get(1).getMusic_id(), mService.getCurrMusic().getMusic_id());

        // edit, select two, delete
        collection.findViewById(R.id.activity_collection_operation).performClick();
        row(list, 0).performClick();
        row(list, 2).performClick();
        collection.findViewById(R.id.activity_collection_operation).performClick();
        PhoneRun.idleUntil(() -> MusicDao.getInstance(collection).getCount() == 1, 5000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, mServer.getMusicApi().getFavoriteMusicIds("10001").size());
    }

    @Test
    public void signedOutDeleteIsRefused() {
        // One favorite is stored while no user is signed in.
        MusicDao.getInstance(PhoneRun.app()).insertMusic(cached());
        CollectionActivity collection = PhoneRun.open(new Intent(PhoneRun.app(), CollectionActivity.class));
        RecyclerView list = (RecyclerView) collection.findViewById(R.id.collection_music_list_recyclerview);
        collection.findViewById(R.id.activity_collection_operation).performClick();
        row(list, 0).performClick();
        collection.findViewById(R.id.activity_collection_operation).performClick();
        PhoneRun.idle(0);
        // The delete is refused with a toast, and the row stays in the store.
        assertEquals(collection.getString(R.string.collection_cancel_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MusicDao.getInstance(collection).getCount());
    }

    @Test
    public void favoritesLoadedADayAgoAreLoadedAgain() {
        signIn();
        int before = mServer.getMusicApi().requests("listFavoriteMusic").size();
        MusicDao.getInstance(PhoneRun.app()).insertMusic(cached());
        // The last load time is set two days back, older than the one day after which opening
        // Collection loads favorites again.
        ConfigManager.getInstance(PhoneRun.app()).putLong(CollectionActivity.LAST_TIME, System.currentTimeMillis() - 2 * 86400000L);
        PhoneRun.open(new Intent(PhoneRun.app(), CollectionActivity.class));
        // Exactly one new listFavoriteMusic request counts as the reload.
        PhoneRun.idleUntil(() -> mServer.getMusicApi().requests("listFavoriteMusic").size() == before + 1, 5000);
    }

    /**
     * A favorite with music id 101, carrying the same name and singer that the share test expects
     * for mood 0's song.
     */
    private static Music cached() {
        Music music = new Music();
        music.setMusic_id("101");
        music.setFav_id("1");
        music.setUrl("http://127.0.0.1/none.mp3");
        music.setName("晴天小步");
        music.setSinger("林小雨");
        return music;
    }

    @Test
    public void shareSendsSongAndLinkThroughTheCallbackActivity() {
        MainActivity main = PhoneRun.playMood(0);
        main.findViewById(R.id.main_share).performClick();
        // Item 0 of the share dialog is the weixin platform.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        // The latest recorded share holds platform, title, text and link; the text is name -
        // singer and the link ends with the music id.
        String[] shared = PlatformShare.getShared().get(PlatformShare.getShared().size() - 1);
        assertEquals("weixin", shared[0]);
        assertEquals("晴天小步 - 林小雨", shared[2]);
        assertTrue(shared[3].startsWith(ProtocolDef.URL_SHARE));
        assertTrue(shared[3].endsWith("music_id=101"));
        // Following the callback activity reports success with a toast.
        PhoneRun.followNextActivity();
        PhoneRun.idle(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localSongIsSharedByTitleAndSingerWithoutALink() throws Exception {
        File mp3 = new File(Environment.getExternalStorageDirectory(), "calm.mp3");
        // One local MP3 is copied into storage, and the local store is reset to hold only that
        // song.
        Files.copy(new File("stubs/standin/mp3/calm.mp3").toPath(), mp3.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Music song = new Music();
        song.setName("湖心月");
        song.setSinger("周清");
        song.setOssaddr(mp3.getAbsolutePath());
        LocalMusicDB.getLocalMusicDB(PhoneRun.app()).dropTable();
        LocalMusicDB.getLocalMusicDB(PhoneRun.app()).insertLocalMusic(song);

        HomeActivity home = PhoneRun.open(new Intent(PhoneRun.app(), HomeActivity.class));
        home.findViewById(R.id.activity_home_local).performClick();
        LocalActivity local = PhoneRun.followNextActivity();
        ListView list = (ListView) local.findViewById(R.id.local_music_list_recyclerview);
        list.getAdapter().getView(0, null, list).performClick();
        MainActivity main = PhoneRun.followNextActivity();
        PhoneRun.idleUntil(mService::isPlayingMusic, 20000);
        main.findViewById(R.id.main_share).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        String[] shared = PlatformShare.getShared().get(PlatformShare.getShared().size() - 1);
        // Item 1 is sina; a local song is shared with its name as title, name - singer as text,
        // and no link.
        assertArrayEquals(new String[] {"sina", "湖心月", "湖心月 - 周清", null}, shared);
    }
}

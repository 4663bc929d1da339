/*
 * Drives the phone player screen around an AudioPlaybackService that may not exist yet. onCreate
 * registers a local broadcast receiver, then takes the service from the application or waits for
 * the application's callback. setService builds both adapters on the service's music list, hooks
 * up the pager, the play listener and the progress timer, and then either starts a list or
 * redisplays the current song. After that, the service's broadcast extras and listeners update the
 * name, time, progress and play views, and onClick forwards the controls to the service. onDestroy
 * unregisters the receiver and clears the listeners on the service.
 */
package com.beldetra.music.modules.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.support.http.networkhandler.BaseErrorListener;
import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.R;
import com.beldetra.music.adapter.MainMusicListAdapter;
import com.beldetra.music.adapter.ViewPagerAdapter;
import com.beldetra.music.audioplay.AudioPlaybackService;
import com.beldetra.music.base.baseactivity.BaseFragmentActivity;
import com.beldetra.music.db.MusicDao;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.modules.home.CollectionActivity;
import com.beldetra.music.modules.home.HomeActivity;
import com.beldetra.music.modules.more.AboutActivity;
import com.beldetra.music.modules.more.GenreActivity;
import com.beldetra.music.modules.more.InstructionActivity;
import com.beldetra.music.musictag.musicdb.LocalMusicDB;
import com.beldetra.music.protocol.ProtocolDef;
import com.beldetra.music.protocol.favorite.DoFavoriteMusicRequest;
import com.beldetra.music.protocol.login.LoginRequest;
import com.beldetra.music.protocol.network.response.BaseEntityResponse;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.handlerui.HandlerPostUI;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.remind.libaray.utils.CountDownTimer;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.beldetra.umenglibrary.UmengSocialLogin;
import com.beldetra.umenglibrary.User;
import com.umeng.socialize.PlatformShare;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The player: plays the list for the application's play type (or, with extra flag 1, shows what
 * the service is playing), with the album pager, the now-playing list and the controls, and
 * follows the service's UPDATE_UI_BROADCAST.
 */
public class MainActivity extends BaseFragmentActivity {

    /**
     * Extra read in setService. Only FLAG_SHOW_PLAYING changes behaviour; a missing extra (default
     * 0) or any other value starts the list for the play type.
     */
    public static final String INTENT_FLAG = "flag";
    private static final int FLAG_SHOW_PLAYING = 1;
    // 收藏列表一次取完
    private static final int FAVORITE_STEP = 10000;
    /**
     * Used with FAVORITE_STEP when reloadMusicList asks the service for the favorites list.
     */
    private static final int FAVORITE_PAGE = 1;

    /**
     * Null until setService runs. The receiver and the control clicks check it because the
     * adapters and listeners only exist after that point.
     */
    private AudioPlaybackService mService;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private RecyclerView mMusicListView;
    private MainMusicListAdapter mMusicListAdapter;
    private TextView mNameView;
    private TextView mSingerView;
    private TextView mCurrentTimeView;
    private TextView mTotalTimeView;
    private TextView mLoopView;
    private ImageView mPlayView;
    private ProgressBar mProgressBar;
    private View mMenuLayout;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * One intent can carry several extras. Each is tested separately, so a single broadcast may
     * refresh the lists, move to the current song and set the play state together.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the service is attached are dropped, because the
            // adapters used below are created only in setService.
            if (mService == null) {
                return;
            }
            if (intent.hasExtra(EmoMusicApplication.UPDATE_VIEW_PAGER)) {
                // the service's list was replaced
                mViewPagerAdapter.notifyDataSetChanged();
                mMusicListAdapter.notifyDataSetChanged();
            }
            // A new list, next or previous all change the current song, so the pager position,
            // list highlight, name, singer and total time are redrawn.
            if (intent.hasExtra(EmoMusicApplication.UPDATE_UI_MUSIC_LIST)
                    || intent.hasExtra(EmoMusicApplication.UPDATE_UI_NEXT)
                    || intent.hasExtra(EmoMusicApplication.UPDATE_UI_PREVIOUS)) {
                showCurrentMusic();
            }
            if (intent.hasExtra(EmoMusicApplication.UPDATE_UI_PLAY)) {
                showPlaying(true);
            }
            if (intent.hasExtra(EmoMusicApplication.UPDATE_UI_PAUSE)) {
                showPlaying(false);
            }
            // On completion, a duration of 0 makes showProgress show 00:00 and set the bar to 0
            // without dividing.
            if (intent.hasExtra(EmoMusicApplication.UPDATE_UI_COMPLETION)) {
                showProgress(0, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        initViews();
        // The receiver is registered before the service is attached, so the mService check in
        // onReceive covers the gap until it is.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mLocalBroadcastManager.registerReceiver(mReceiver, new IntentFilter(EmoMusicApplication.UPDATE_UI_BROADCAST));
        // The service registers itself on the application when it starts; until then the screen
        // waits for it.
        if (mApplication.getService() != null) {
            setService(mApplication.getService());
        } else {
            // The listener fires once the service registers itself on the application, and
            // setService then does all the service-dependent setup.
            mApplication.setOnAudioPlaybackService(new EmoMusicApplication.OnAudioPlaybackListener() {
                @Override
                public void onAudioPlaybackListener(AudioPlaybackService audioPlaybackService) {
                    setService(audioPlaybackService);
                }
            });
        }
    }

    /**
     * showEmotion and showUser are called last because they write into views found by id in this
     * layout.
     */
    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        mMusicListView = (RecyclerView) findViewById(R.id.main_music_list);
        mMusicListView.setLayoutManager(new LinearLayoutManager(mContext));
        mNameView = (TextView) findViewById(R.id.main_music_name);
        mSingerView = (TextView) findViewById(R.id.main_music_singer);
        mCurrentTimeView = (TextView) findViewById(R.id.main_time_current);
        mTotalTimeView = (TextView) findViewById(R.id.main_time_total);
        mLoopView = (TextView) findViewById(R.id.main_loop);
        mPlayView = (ImageView) findViewById(R.id.main_play);
        mProgressBar = (ProgressBar) findViewById(R.id.main_progress);
        mMenuLayout = findViewById(R.id.main_menu_layout);
        showEmotion();
        showUser();
    }

    /**
     * Everything that needs the service is set up here, in order: adapters, pager listener, player
     * callbacks, progress timer and loop label, and finally the choice between replaying and
     * showing the current state.
     */
    private void setService(AudioPlaybackService service) {
        mService = service;
        // Both adapters are built on the list returned by getMusicList(). Afterwards the receiver
        // only calls notifyDataSetChanged on them and never hands them a new list.
        mViewPagerAdapter = new ViewPagerAdapter(this, mService.getMusicList(), mViewPager);
        mViewPager.setAdapter(mViewPagerAdapter);
        mMusicListAdapter = new MainMusicListAdapter(this, mService.getMusicList(), mViewPager);
        mMusicListView.setAdapter(mMusicListAdapter);
        // Swiping the pager, or picking a row of the list adapter that was given the pager, is
        // what starts another song.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // a swipe (or a row of the list) plays that song
                if (position != mService.getCurrPlayIndex() && position < mService.getMusicList().size()) {
                    // The old song is paused before the index moves; only then does
                    // downloadPlayMusic load and play the song at the new index.
                    mService.pausePlayback();
                    mService.setCurrPlayIndex(position);
                    mService.downloadPlayMusic();
                    showCurrentMusic();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Both callbacks hand their view work to HandlerPostUI as a Runnable instead of touching
        // the views directly inside the callback.
        mService.setIAudioPlayListener(new AudioPlaybackService.IAudioPlayListener() {
            @Override
            public void onPreparePlayerListener(final Music music) {
                HandlerPostUI.getHandlerPostUI(new Runnable() {
                    @Override
                    public void run() {
                        mViewPagerAdapter.refreshView(mViewPager.getRootView(), music);
                        showCurrentMusic();
                    }
                });
            }

            @Override
            public void onMusicErrorListener(final Music music) {
                HandlerPostUI.getHandlerPostUI(new Runnable() {
                    @Override
                    public void run() {
                        mViewPagerAdapter.resetAnimation(mViewPager.getRootView(), music);
                        showPlaying(false);
                    }
                });
            }
        });
        mService.setMusicTimeProgressListener(new CountDownTimer.TimeListener() {
            @Override
            public void onInterval(long totalTime, long remainTime) {
                // Elapsed time is total minus remaining. For example, total 200000 ms and
                // remaining 50000 ms give 150000 ms, which shows as 02:30.
                showProgress(totalTime - remainTime, totalTime);
            }

            @Override
            public void onFinish() {
            }
        });
        showLooping();

        // With the show-playing flag the screen only redisplays the service's state, unless the
        // service's list is empty. In that case the list for the current play type is fetched
        // again.
        if (getIntent().getIntExtra(INTENT_FLAG, 0) == FLAG_SHOW_PLAYING) {
            if (mService.isMusicListEmpty()) {
                reloadMusicList();
            } else {
                showCurrentMusic();
                showPlaying(mService.isPlayingMusic());
            }
        } else {
            playMusicList();
        }
    }

    /**
     * Plays the list that the play type names, from the index that the caller chose.
     */
    private void playMusicList() {
        // Position in the list to start from; it defaults to 0 when the caller gives none.
        int index = getIntent().getIntExtra("local_music_index", 0);
        EmoMusicApplication.PlayMusicType type = mApplication.getPlayMusicType();
        if (type == EmoMusicApplication.PlayMusicType.EMO_LOCAL) {
            // The caller must pass local_music_emo_tag as the exact name of a MusicEmoTag
            // constant, because valueOf throws on a missing or unknown name.
            LocalMusicDB.MusicEmoTag emoTag = LocalMusicDB.MusicEmoTag.valueOf(getIntent().getStringExtra("local_music_emo_tag"));
            mService.setLocalMusicList(LocalMusicDB.getLocalMusicDB(mContext).getLocalMusicByEmoCode(emoTag), index);
        } else if (type == EmoMusicApplication.PlayMusicType.EMO_FAVORITE) {
            // Favorites come from the local MusicDao table, the same table favoriteMusic adds to.
            mService.setLocalMusicList(MusicDao.getInstance(mContext).queryAllMusic(), index);
        } else {
            // Any other play type leaves fetching the list to the service, and the chosen index is
            // not used.
            mService.getMusicListRequest(mContext);
        }
    }

    /**
     * Unlike playMusicList, every branch here leaves loading to the service and passes no start
     * index. Favorites are asked for as one page of FAVORITE_STEP items.
     */
    private void reloadMusicList() {
        EmoMusicApplication.PlayMusicType type = mApplication.getPlayMusicType();
        if (type == EmoMusicApplication.PlayMusicType.EMO_LOCAL) {
            mService.getLocalMusicListRequest();
        } else if (type == EmoMusicApplication.PlayMusicType.EMO_FAVORITE) {
            mService.getFavoriteMusicListRequest(mContext, FAVORITE_STEP, FAVORITE_PAGE);
        } else {
            mService.getMusicListRequest(mContext);
        }
    }

    /**
     * Returns early when the service has no current song, so the views keep whatever they last
     * showed.
     */
    private void showCurrentMusic() {
        Music music = mService.getCurrMusic();
        if (music == null) {
            return;
        }
        int index = mService.getCurrPlayIndex();
        // The pager only moves when it is on a different page, which avoids a needless page change
        // and its listener call.
        if (mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        }
        mMusicListAdapter.setCurrentPosition(index);
        mMusicListAdapter.notifyDataSetChanged();
        mNameView.setText(music.getName());
        mSingerView.setText(music.getSinger());
        // The total time comes from the song's getMp3Time value through formatTime, so it shares
        // the mm:ss form and the wrap at one hour.
        mTotalTimeView.setText(formatTime(music.getMp3Time()));
        showEmotion();
    }

    private void showPlaying(boolean isPlaying) {
        // The button shows the opposite action: pause while playing, play while paused. The
        // adapter's animation for the current song is resumed or paused to match.
        mPlayView.setImageResource(isPlaying ? R.drawable.music_pause : R.drawable.music_play);
        Music music = mService.getCurrMusic();
        if (isPlaying) {
            mViewPagerAdapter.resumeAniamtion(mViewPager.getRootView(), music);
        } else {
            mViewPagerAdapter.pauseAnimation(mViewPager.getRootView(), music);
        }
    }

    private void showProgress(long position, long duration) {
        mCurrentTimeView.setText(formatTime(position));
        // The product is computed in long before dividing. For example, a bar max of 100, position
        // 30000 and duration 120000 give 3000000 / 120000 = 25. A duration of 0 or less shows 0.
        mProgressBar.setProgress(duration > 0 ? (int) (position * mProgressBar.getMax() / duration) : 0);
    }

    private void showLooping() {
        // The label reflects the service's play command: loop mode gives the single-song-loop
        // label, and any other command gives the in-order label.
        mLoopView.setText(mService.getPlayCommand() == AudioPlaybackService.STATUS_PLAY_LOOP ? "单曲循环" : "顺序播放");
    }

    private void showEmotion() {
        // Reads the emotion result stored under emoresult_key and turns its rc_main, lowercased,
        // into a mipmap resource name. getIdentifier returns 0 when no such resource exists, and
        // the image is then left unchanged.
        EmoResult emoResult = (EmoResult) SerializableObject.readObject(mContext, "emoresult_key");
        if (emoResult != null && emoResult.getRc_main() != null) {
            int emoResId = getResources().getIdentifier(emoResult.getRc_main().toLowerCase(), "mipmap", getPackageName());
            if (emoResId != 0) {
                ((ImageView) findViewById(R.id.main_emotion)).setImageResource(emoResId);
            }
        }
    }

    private void showUser() {
        // With no saved user, the name row shows the sign-in label and headDisplayImage gets a
        // null image URL.
        User user = UmengSocialLogin.getUser(mContext);
        ((TextView) findViewById(R.id.main_menu_name)).setText(user == null ? "登录" : user.getScreen_name());
        mApplication.headDisplayImage(user == null ? null : user.getProfile_image_url(),
                (ImageView) findViewById(R.id.main_menu_head), null);
    }

    /**
     * Signs in on the platform, then gets the server's uid for the platform user.
     */
    private void signIn() {
        // Login happens in two steps: the platform login first, then a LoginRequest to the server.
        // Only the user returned by the server is saved and shown.
        new UmengSocialLogin(this).login(UmengSocialLogin.PLATFORM_WEIXIN, new UmengSocialLogin.LoginListener() {
            @Override
            public void onPlatformLogin(User user) {
                mNetworkHelper.PostRequest(new LoginRequest(), new BaseEntityResponse<User>(User.class) {
                    @Override
                    public void onSuccess(User serverUser) throws Exception {
                        // The saved user is later read by favoriteMusic for its uid, and by the
                        // menu to decide whether tapping it signs in.
                        UmengSocialLogin.saveUser(mContext, serverUser);
                        showUser();
                    }
                }, new BaseErrorListener(true, false) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                        // without a server uid no user is kept, so the menu row signs in again
                        UmengSocialLogin.saveUser(mContext, null);
                    }
                });
            }
        });
    }

    private void favoriteMusic() {
        // The song is checked before the user, so with nothing playing the sign-in prompt is never
        // shown.
        final Music music = mService == null ? null : mService.getCurrMusic();
        User user = UmengSocialLogin.getUser(mContext);
        if (music == null) {
            return;
        }
        if (user == null) {
            HandlerToastUI.getHandlerToastUI("请先登录再收藏");
            return;
        }
        // The favorite is added on the server first; the local database is only touched after a
        // successful response.
        mNetworkHelper.PostRequest(new DoFavoriteMusicRequest(user.getUid(), music.getMusic_id()), new BaseEntityResponse<Music>(Music.class) {
            @Override
            public void onSuccess(Music favorite) throws Exception {
                // The server's fav_id is copied onto the playing Music object. The song is
                // inserted locally only when no row with its music_id exists, so favoriting the
                // same song twice leaves one row.
                music.setFav_id(favorite.getFav_id());
                MusicDao musicDao = MusicDao.getInstance(mContext);
                if (!musicDao.queryMusicById(music.getMusic_id())) {
                    musicDao.insertMusic(music);
                }
                HandlerToastUI.getHandlerToastUI("收藏成功");
            }
        }, new BaseErrorListener(true, false) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
            }
        });
    }

    /**
     * Does nothing without a current song. Otherwise it offers two platforms: the first item
     * shares to weixin, any other to sina.
     */
    private void shareMusic() {
        final Music music = mService == null ? null : mService.getCurrMusic();
        if (music == null) {
            return;
        }
        new AlertDialog.Builder(this).setItems(new String[]{"微信", "微博"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlatformShare.share(MainActivity.this, which == 0 ? "weixin" : "sina", music.getName(),
                        music.getName() + " - " + music.getSinger(),
                        // a local song has no music_id, so it is shared without a link
                        TextUtils.isEmpty(music.getMusic_id()) ? null : ProtocolDef.URL_SHARE + "?music_id=" + music.getMusic_id(),
                        new PlatformShare.ShareListener() {
                            @Override
                            public void onResult(String platform) {
                                HandlerToastUI.getHandlerToastUI("分享成功");
                            }
                        });
            }
        }).show();
    }

    /**
     * Milliseconds are formatted as a date in UTC, so the local time-zone offset does not shift
     * the minutes. For example, 185000 ms gives 03:05. Only minutes and seconds are shown, so an
     * hour or more wraps: 3725000 ms gives 02:05.
     */
    private static String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Playback controls need the service and do nothing without it. The list and menu toggles, and
     * the screens that open other activities, work at any time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_play:
                if (mService != null) {
                    mService.togglePlaybackState();
                }
                break;
            case R.id.main_previous:
                if (mService != null) {
                    mService.previousMusic();
                }
                break;
            case R.id.main_next:
                if (mService != null) {
                    mService.nextMusic();
                }
                break;
            case R.id.main_loop:
                if (mService != null) {
                    // Flips between single-song loop and the other mode, based on the service's
                    // current play command, and then redraws the label from the service.
                    mService.setLooping(mService.getPlayCommand() != AudioPlaybackService.STATUS_PLAY_LOOP);
                    showLooping();
                }
                break;
            case R.id.main_list:
                mMusicListView.setVisibility(mMusicListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.main_menu:
                mMenuLayout.setVisibility(mMenuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.main_emotion:
                startActivity(new Intent(this, EmotionDetailActivity.class));
                overridePendingTransition(R.anim.slid_top, R.anim.alpha);
                break;
            case R.id.main_retest:
                startActivity(new Intent(this, HomeActivity.class).putExtra(HomeActivity.INTENT_FROM, HomeActivity.INTENT_FROM_MAIN));
                overridePendingTransition(R.anim.slid_top, R.anim.alpha);
                break;
            case R.id.main_menu_user:
                // Only starts sign-in when no user is saved; a signed-in user's row does nothing.
                if (UmengSocialLogin.getUser(mContext) == null) {
                    signIn();
                }
                break;
            case R.id.main_favorite:
                favoriteMusic();
                break;
            case R.id.main_share:
                shareMusic();
                break;
            case R.id.main_menu_genre:
                openMenuItem(new Intent(this, GenreActivity.class).putExtra(GenreActivity.INTENT_FROM, GenreActivity.INTENT_FROM_MAIN));
                break;
            case R.id.main_menu_collection:
                openMenuItem(new Intent(this, CollectionActivity.class).putExtra(CollectionActivity.INTENT_FROM, CollectionActivity.INTENT_FROM_MAIN));
                break;
            case R.id.main_menu_instruction:
                openMenuItem(new Intent(this, InstructionActivity.class));
                break;
            case R.id.main_menu_about:
                openMenuItem(new Intent(this, AboutActivity.class));
                break;
        }
    }

    /**
     * The menu is hidden before the new screen starts, so it is closed when the user comes back to
     * this screen.
     */
    private void openMenuItem(Intent intent) {
        mMenuLayout.setVisibility(View.GONE);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha, R.anim.alpha_exit);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate. The service's listeners are cleared so
        // it no longer calls into this closed screen; that is skipped when the service never
        // arrived.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        if (mService != null) {
            mService.setIAudioPlayListener(null);
            mService.setMusicTimeProgressListener(null);
        }
        super.onDestroy();
    }
}

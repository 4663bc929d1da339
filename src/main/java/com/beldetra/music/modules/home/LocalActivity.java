/*
 * Lists the device's local music, runs the scan that fills the local music database, and
 * optionally runs emotion tagging over that music, with a side menu that filters the list by
 * emotion tag. initViews calls scanningMusicService, which picks one of three paths: show stored
 * music (and resume tagging if the saved "music_tag" flag is on), start a forced scan, or attach
 * to a scan that is already running. Starting either service spawns a thread that polls the
 * application every 100 ms until the service instance appears, then registers a listener whose
 * callbacks post view updates through HandlerPostUI. The menu, title and list all read from
 * localMusicDB and share the mMusics list that backs the adapter. Tapping a song saves an
 * EmoResult and opens MainActivity; leaving the screen sets both service listeners to null.
 */
package com.beldetra.music.modules.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.R;
import com.beldetra.music.adapter.BaseMusicListAdapter;
import com.beldetra.music.adapter.LocalMusicListAdapter;
import com.beldetra.music.base.baseactivity.BaseActivity;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.musictag.BeldetraMusicTagService;
import com.beldetra.music.musictag.ScanningMusicService;
import com.beldetra.music.musictag.musicdb.ILocalMusicDB;
import com.beldetra.music.musictag.musicdb.LocalMusicDB;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.handlerui.HandlerPostUI;
import com.beldetra.remind.libaray.utils.ConfigManager;
import com.beldetra.remind.libaray.utils.DateUtils;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.beldetra.umenglibrary.UmengEvent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 本地音乐
 */
public class LocalActivity extends BaseActivity {

    /**
     * Loaded from the select_emotions array in initViews. Each entry is split on the full-width
     * comma: part 0 must be a MusicEmoTag name and part 1 is the menu title. The code indexes it
     * with ordinal() - 1, so entry i pairs with MENU_IDS[i] and with the tag whose ordinal is i +
     * 1.
     */
    private static String[] EMOTIONS;

    /**
     * Menu rows in the same order as EMOTIONS. setViewMenu loops over EMOTIONS.length, so the
     * array must not have more entries than this one.
     */
    private static final int[] MENU_IDS = new int[]{
            R.id.local_slidingmenu_k,
            R.id.local_slidingmenu_d,
            R.id.local_slidingmenu_c,
            R.id.local_slidingmenu_y,
            R.id.local_slidingmenu_m,
            R.id.local_slidingmenu_w,
            R.id.local_slidingmenu_t
    };
    private TextView mPerTextView;
    private TextView mPathTextView;
    private TextView mTitleTextView;
    private TextView mScanningTextView;
    private ViewGroup mScanningMusicLayout;
    private TextView mScanningTitleTextView;
    private RecyclerView mRecyclerView;
    private LocalMusicListAdapter mAdapter;
    /**
     * The one list handed to the adapter; every reload clears and refills it in place and then
     * calls notifyDataSetChanged, rather than replacing the reference.
     */
    private ArrayList<Music> mMusics = new ArrayList<>();
    private ILocalMusicDB localMusicDB = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // Must be set before scanningMusicService runs below, since every path there reads counts
        // from this database.
        localMusicDB = LocalMusicDB.getLocalMusicDB(mContext);
        EMOTIONS = getResources().getStringArray(R.array.select_emotions);
        setRootViewPaddingTop(findViewById(R.id.activity_local_layout));
        mPerTextView = (TextView) findViewById(R.id.perTextView);
        mPathTextView = (TextView) findViewById(R.id.pathTextView);
        mScanningMusicLayout = (ViewGroup) findViewById(R.id.scanningMusicLayout);
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mScanningTextView = (TextView) findViewById(R.id.scanningTextView);
        mScanningTitleTextView = (TextView) findViewById(R.id.scanningTitleTextView);
        // The rescan button always starts a forced scan, even when music is already stored.
        mScanningTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanningMusicService();
            }
        });
        // Runs last because completeScanning and the listener callbacks touch the views bound
        // above.
        scanningMusicService();
    }


    /**
     * 扫描本地音乐
     */
    private void scanningMusicService() {
        // No running scan and stored music means the list can be shown now; no running scan and an
        // empty database means a scan is needed; a running scan is attached to rather than
        // restarted.
        if (mApplication.getScanningMusicService() == null) {
            if (localMusicDB.getLocalMusicCountByEmoCode(LocalMusicDB.MusicEmoTag.ALL) > 0) {
                completeScanning();//完成扫描
                //扫描完成后，判断音乐是否分类
                boolean isMusicTag = ConfigManager.getInstance(mContext).loadBoolean("music_tag");
                if (isMusicTag) {//执行本地音乐分类
                    startMusicTagService();//start BeldetraMusicTagService
                }
            } else {
                startScanningMusicService();//start ScanningMusicService
            }
        } else {
            registScanningMusicService();//regist ScanningMusicService
        }
    }

    /**
     * start ScanningMusicService
     */
    private void startScanningMusicService() {
        //start ScanningMusicService
        Intent intent = new Intent(mContext, ScanningMusicService.class);
        // Asks the service to scan even if it has scanned before; this is the only place the scan
        // is started, both on first entry and from the rescan button.
        intent.putExtra(ScanningMusicService.IS_FORCIBLY, true);//强制启动扫描
        startService(intent);
        //线程等待ScanningMusicService实例化
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeps 100 ms, then checks; once the instance exists it registers and the loop
                // condition ends the thread. An interrupt is only printed, and the loop keeps
                // polling.
                do {
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mApplication.getScanningMusicService() != null) {
                        // Called on this background thread, which is why every view change inside
                        // registScanningMusicService goes through HandlerPostUI.
                        registScanningMusicService();//regist ScanningMusicService
                    }
                } while (mApplication.getScanningMusicService() == null);
            }
        }).start();
    }


    /**
     * regist ScanningMusicService
     */
    private void registScanningMusicService() {

        // Reflects the state the scan is already in when attaching: the scanning, saving and NONE
        // statuses show the progress panel, and any other status is treated as finished and loads
        // the list.
        switch (mApplication.getScanningMusicService().getRunningStatus()) {
            case START_SCANNING_MUSIC:
            case SAVE_MUSIC_DB:
            case NONE:
                HandlerPostUI.getHandlerPostUI(new Runnable() {
                    @Override
                    public void run() {
                        mScanningTextView.setVisibility(View.GONE);
                        mScanningMusicLayout.setVisibility(View.VISIBLE);
                    }
                });
                break;
            default:
                HandlerPostUI.getHandlerPostUI(new Runnable() {
                    @Override
                    public void run() {
                        completeScanning();//完成扫描
                        boolean isMusicTag = ConfigManager.getInstance(mContext).loadBoolean("music_tag");
                        if (isMusicTag) {//执行本地音乐分类
                            startMusicTagService();//start BeldetraMusicTagService
                        }
                    }
                });
                break;
        }
        // Set after the status check so later progress, save and completion events update the
        // panel that the switch has just prepared.
        mApplication.getScanningMusicService().setScanningMusicListener(new ScanningMusicService.ScanningMusicListener() {
            @Override
            public void startScanningMusic() {
                HandlerPostUI.getHandlerPostUI(new Runnable() {
                    @Override
                    public void run() {
                        mScanningTitleTextView.setText("正在扫描本地音乐\n请耐心等待...");
                        mPerTextView.setText("0%");
                        mPathTextView.setText("");
                        mScanningMusicLayout.setVisibility(View.VISIBLE);
                        mScanningTextView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void scanningProgress(final int curDirIndex, final int rootFileCount, final String scanningPath) {
                // The cast comes before the division, so it is float math. Example: curDirIndex 4
                // of rootFileCount 10 gives (4 + 1) / 10 * 100 = 50, shown as "50%"; the last
                // folder (index 9) gives 100.
                final float per = (float) (curDirIndex + 1) / rootFileCount * 100;
                try {
                    // Pauses the thread that delivered the callback for 16 ms before posting each
                    // progress update.
                    TimeUnit.MILLISECONDS.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                HandlerPostUI.getHandlerPostUI(new Runnable() {
                    @Override
                    public void run() {
                        mPerTextView.setText((int) per + "%");
                        // Keeps only the last 40 characters. Example: a 55-character path becomes
                        // substring(15, 55).
                        if (scanningPath.length() > 40) {
                            mPathTextView.setText(scanningPath.substring(scanningPath.length() - 40, scanningPath.length()));
                        } else {
                            mPathTextView.setText(scanningPath);
                        }
                    }
                });
            }

            @Override
            public void saveMusicDb() {
                HandlerPostUI.getHandlerPostUI(new Runnable() {
                    @Override
                    public void run() {
                        mScanningTitleTextView.setText("正在保存本地音乐\n请耐心等待...");
                    }
                });
            }

            @Override
            public void completeScanningMusic() {
                HandlerPostUI.getHandlerPostUI(new Runnable() {
                    @Override
                    public void run() {
                        // At the end of a scan, a user who has not turned tagging on is asked
                        // whether to tag by emotion; otherwise tagging starts at once.
                        completeScanning();//完成扫描
                        boolean isMusicTag = ConfigManager.getInstance(mContext).loadBoolean("music_tag");
                        if (!isMusicTag) {
                            showMusicTagDialog();
                        } else {//执行本地音乐分类
                            startMusicTagService();//start BeldetraMusicTagService
                        }
                    }
                });
            }
        });

    }


    /**
     * start BeldetraMusicTagService
     */
    private void startMusicTagService() {
        // Same start-and-poll pattern as the scan: registration happens on the polling thread once
        // getMusicTagService returns non-null.
        Intent intent = new Intent(mContext, BeldetraMusicTagService.class);
        startService(intent);
        new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mApplication.getMusicTagService() != null) {
                        registMusicTagService();
                    }
                } while (mApplication.getMusicTagService() == null);
            }
        }).start();
    }


    /**
     * regist BeldetraMusicTagService
     */
    private void registMusicTagService() {
        mApplication.getMusicTagService().setBeldetraMusicTagListener(new BeldetraMusicTagService.BeldetraMusicTagListener() {
            @Override
            public void startMusicTag() {
            }

            @Override
            public void musicTagProgress(final Music music) {
                HandlerPostUI.getHandlerPostUI(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The song's rc_main is uppercased to match an enum name. A value that
                            // is null or names no tag throws here; the exception is printed and
                            // that song triggers no view update.
                            updateMusicTag(LocalMusicDB.MusicEmoTag.valueOf(music.getRc_main().toUpperCase()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void endMusicTag() {
            }
        });
    }


    /**
     * index is a position in mMusics, which holds the list for the currently selected filter. The
     * EmoResult is saved under "emoresult_key" before MainActivity starts.
     */
    private void goMainActivity(int index) {
        EmoResult emoResult = new EmoResult();
        emoResult.setServertime(DateUtils.getCurrentDate("yyyyMMddHHmmss"));
        emoResult.setRc_main(localMusicDB.getmMusicEmoTag().name());
        SerializableObject.saveObject(mContext, emoResult, "emoresult_key");

        //发送手机推荐情绪给穿戴设备
        if (LocalMusicDB.MusicEmoTag.ALL != localMusicDB.getmMusicEmoTag() && mApplication.getMobileTransService() != null) {
            mApplication.getMobileTransService().sendHeartRateEmoResult(emoResult);
        }

        //友盟统计 事件统计
        String event = UmengEvent.LocalMusicEvent.values()[localMusicDB.getmMusicEmoTag().ordinal()].name().toLowerCase();
        UmengEvent.onEvent(mContext, event);

        mApplication.setPlayMusicType(EmoMusicApplication.PlayMusicType.EMO_LOCAL);
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.putExtra("local_music_emo_tag", localMusicDB.getmMusicEmoTag().name());
        mainIntent.putExtra("local_music_index", index);
        openActivity(LocalActivity.this, mainIntent, R.anim.alpha, R.anim.slid_bottom);
    }


    /**
     * 完成扫描
     * 初始化数据
     */
    private void completeScanning() {
        // Hides the progress panel and shows the rescan button. The empty branch below shows the
        // panel again, with a message and 100%, so the user sees that the scan found nothing.
        mScanningTextView.setVisibility(View.VISIBLE);
        mScanningMusicLayout.setVisibility(View.GONE);
        if (localMusicDB.getLocalMusicCountByEmoCode(LocalMusicDB.MusicEmoTag.ALL) == 0) {
            mScanningTitleTextView.setText("扫描完成，当前没有本地音乐");
            mScanningTextView.setVisibility(View.VISIBLE);
            mScanningMusicLayout.setVisibility(View.VISIBLE);
            mPerTextView.setText("100%");
        } else {
            mMusics.clear();
            // Always reloads the ALL list; the menu built next highlights All to match.
            mMusics.addAll(localMusicDB.getLocalMusicByEmoCode(LocalMusicDB.MusicEmoTag.ALL));
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // setViewContent builds a new adapter on every call, so the notify above only
            // refreshes an adapter that is about to be replaced.
            setViewMenu();
            setViewContent();
        }
    }


    /**
     * 设置本地音乐列表
     */
    private void setViewContent() {
        mRecyclerView = (RecyclerView) findViewById(R.id.local_music_list_recyclerview);
        // The list's size does not depend on item content, so RecyclerView can skip relayout when
        // the data changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new LocalMusicListAdapter(this, mMusics);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseMusicListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                goMainActivity(position);
            }
        });
    }

    /**
     * 设置菜单布局
     * 默认显示"全部本地音乐"
     */
    private void setViewMenu() {

        // Example: entry i = 0 is split, gets the first background colour (even rows get
        // local_music_left_menu_1, odd rows get _2), uses the drawable named after the lowercased
        // tag plus "_selector", and shows its count badge.
        for (int i = 0; i < EMOTIONS.length; i++) {
            String[] emotion = EMOTIONS[i].split("，");
            ViewGroup viewGroup = (ViewGroup) findViewById(MENU_IDS[i]);
            if (i % 2 == 0)
                viewGroup.setBackgroundResource(R.color.local_music_left_menu_1);
            else
                viewGroup.setBackgroundResource(R.color.local_music_left_menu_2);
            ((ImageView) viewGroup.findViewById(R.id.local_slidingmenu_options_icon)).
                    setImageResource(getResources().getIdentifier(emotion[0].toLowerCase() + "_selector", "drawable", getPackageName()));
            ((TextView) viewGroup.findViewById(R.id.local_slidingmenu_options_title)).setText(emotion[1]);

            //修改本地音乐情绪数量
            setLocalMusicCount(LocalMusicDB.MusicEmoTag.valueOf(emotion[0]));
        }

        // Styles the All row and then sets the title to the ALL count, matching the ALL list that
        // completeScanning loads.
        ViewGroup allViewGroup = (ViewGroup) findViewById(R.id.local_slidingmenu_all);
        allViewGroup.setBackgroundResource(R.color.local_music_left_menu_2);
        //设置全部菜单
        setMenuAllLayout(R.color.color_green);
        //显示全部本地音乐数量
        setTitleShowCount(LocalMusicDB.MusicEmoTag.ALL);
    }

    /**
     * 本地音乐分类完成后根据当前选择的情绪分类 更新本地音乐数据
     *
     * @param musicEmoTag
     */
    private void updateMusicTag(LocalMusicDB.MusicEmoTag musicEmoTag) throws Exception {
        //修改本地音乐情绪数量
        setLocalMusicCount(musicEmoTag);

        // Badge counts are updated for every tagged song, but the list and title are reloaded only
        // when the song's tag is the filter currently in use.
        if (localMusicDB.getmMusicEmoTag() != null && localMusicDB.getmMusicEmoTag().equals(musicEmoTag)) {
            mMusics.clear();
            mMusics.addAll(localMusicDB.getLocalMusicByEmoCode(musicEmoTag));
            mAdapter.notifyDataSetChanged();
            setTitleShowCount(musicEmoTag);
        }
    }


    /**
     * First resets every emotion row to a white title and unselected icon, then reloads the list
     * for the chosen tag, and finally highlights the one selected row.
     */
    private void onClickMenuUpdateView(LocalMusicDB.MusicEmoTag musicEmoTag) {

        for (int i = 0; i < EMOTIONS.length; i++) {
            ImageView imageView = (ImageView) findViewById(MENU_IDS[i]).findViewById(R.id.local_slidingmenu_options_icon);
            TextView titleTextView = (TextView) findViewById(MENU_IDS[i]).findViewById(R.id.local_slidingmenu_options_title);
            titleTextView.setTextColor(mContext.getResources().getColor(android.R.color.white));
            imageView.setSelected(false);
        }
        //更新数据
        mMusics.clear();
        mMusics.addAll(localMusicDB.getLocalMusicByEmoCode(musicEmoTag));
        // mAdapter is null when the scan found no music.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        setTitleShowCount(musicEmoTag);
        switch (musicEmoTag) {
            case ALL:
                setMenuAllLayout(R.color.color_green);
                break;
            default:
                // Emotion tags map to MENU_IDS by ordinal() - 1. Example: the tag with ordinal 3
                // highlights MENU_IDS[2].
                ImageView imageView = (ImageView) findViewById(MENU_IDS[musicEmoTag.ordinal() - 1]).findViewById(R.id.local_slidingmenu_options_icon);
                TextView titleTextView = (TextView) findViewById(MENU_IDS[musicEmoTag.ordinal() - 1]).findViewById(R.id.local_slidingmenu_options_title);
                titleTextView.setTextColor(mContext.getResources().getColor(R.color.color_green));
                imageView.setSelected(true);
                setMenuAllLayout(android.R.color.white);

                // Choosing any specific emotion offers tagging; showMusicTagDialog does nothing
                // once tagging is enabled or when there is no music.
                showMusicTagDialog();
                break;
        }
    }


    /**
     * Example: 1000 songs shows "999+", 999 shows "999". For emotion rows a count of zero or less
     * hides the badge; the All badge is never hidden here.
     */
    private void setLocalMusicCount(LocalMusicDB.MusicEmoTag musicEmoTag) {
        ViewGroup viewGroup;
        int localMusicCount = localMusicDB.getLocalMusicCountByEmoCode(musicEmoTag);
        String count = "999+";
        if (localMusicCount <= 999)
            count = localMusicCount + "";
        switch (musicEmoTag) {
            case ALL:
                viewGroup = (ViewGroup) findViewById(R.id.local_slidingmenu_all);
                ((TextView) viewGroup.findViewById(R.id.localMusicCountTextView)).setText(count);
                break;
            default:
                viewGroup = (ViewGroup) findViewById(MENU_IDS[musicEmoTag.ordinal() - 1]);
                if (localMusicCount <= 0) {
                    ((TextView) viewGroup.findViewById(R.id.localMusicCountTextView)).setVisibility(View.GONE);
                } else {
                    ((TextView) viewGroup.findViewById(R.id.localMusicCountTextView)).setVisibility(View.VISIBLE);
                }
                ((TextView) viewGroup.findViewById(R.id.localMusicCountTextView)).setText(count);
                break;
        }

    }

    /**
     * colorId is a colour resource for the All title: green when All is selected, white otherwise.
     * The All count is refreshed each time.
     */
    private void setMenuAllLayout(int colorId) {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.local_slidingmenu_all);
        TextView allTitleTextView = (TextView) viewGroup.findViewById(R.id.local_slidingmenu_options_title);
        allTitleTextView.setTextColor(mContext.getResources().getColor(colorId));
        //显示全部本地音乐数量
        setLocalMusicCount(LocalMusicDB.MusicEmoTag.ALL);
    }

    /**
     * Example: ALL with 12 songs gives a title ending in "(12)"; an emotion tag uses part 1 of its
     * EMOTIONS entry as the label.
     */
    private void setTitleShowCount(LocalMusicDB.MusicEmoTag musicEmoTag) {
        int localMusicCount = localMusicDB.getLocalMusicCountByEmoCode(musicEmoTag);
        String countTitle = "";
        switch (musicEmoTag) {
            case ALL:
                countTitle = "全部 本地音乐 (" + localMusicCount + ")";
                break;
            default:
                String[] emotion = EMOTIONS[musicEmoTag.ordinal() - 1].split("，");
                countTitle = emotion[1] + " 本地音乐 (" + localMusicCount + ")";
                break;
        }
        mTitleTextView.setText(countTitle);
    }


    @Override
    public void onClick(View v) {
        // The back button and each menu row map to one action; each emotion row ID maps to its own
        // tag.
        switch (v.getId()) {
            case R.id.activity_local_back://退出
                onBackPressed();
                break;
            case R.id.local_slidingmenu_all:
                onClickMenuUpdateView(LocalMusicDB.MusicEmoTag.ALL);
                break;
            case R.id.local_slidingmenu_k:
                onClickMenuUpdateView(LocalMusicDB.MusicEmoTag.K);
                break;
            case R.id.local_slidingmenu_d:
                onClickMenuUpdateView(LocalMusicDB.MusicEmoTag.D);
                break;
            case R.id.local_slidingmenu_c:
                onClickMenuUpdateView(LocalMusicDB.MusicEmoTag.C);
                break;
            case R.id.local_slidingmenu_y:
                onClickMenuUpdateView(LocalMusicDB.MusicEmoTag.Y);
                break;
            case R.id.local_slidingmenu_m:
                onClickMenuUpdateView(LocalMusicDB.MusicEmoTag.M);
                break;
            case R.id.local_slidingmenu_w:
                onClickMenuUpdateView(LocalMusicDB.MusicEmoTag.W);
                break;
            case R.id.local_slidingmenu_t:
                onClickMenuUpdateView(LocalMusicDB.MusicEmoTag.T);
                break;
            default:
                break;
        }
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_local;
    }

    @Override
    public void onBackPressed() {
        //注销
        if (mApplication.getScanningMusicService() != null) {
            mApplication.getScanningMusicService().setScanningMusicListener(null);
        }
        //注销
        if (mApplication.getMusicTagService() != null) {
            mApplication.getMusicTagService().setBeldetraMusicTagListener(null);
        }
        super.onBackPressed();
        // Replaces the default exit animation with the alpha fade pair.
        overridePendingTransition(R.anim.alpha, R.anim.alpha_exit);
    }

    /**
     * 是否按照情绪分类？
     */
    private void showMusicTagDialog() {

        // Each button stores its choice in "music_tag". The negative button, labelled yes, turns
        // tagging on and starts it; the positive button, labelled no, stores false, and the dialog
        // will appear again after the next scan or emotion selection.
        final boolean isMusicTag = ConfigManager.getInstance(mContext).loadBoolean("music_tag");
        if (!isMusicTag && localMusicDB.getLocalMusicCountByEmoCode(LocalMusicDB.MusicEmoTag.ALL) != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("是否按照情绪分类？");
            builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfigManager.getInstance(mContext).putBoolean("music_tag", true);
                    startMusicTagService();
                }
            });
            builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfigManager.getInstance(mContext).putBoolean("music_tag", false);
                }
            });
            // An exception from show() is printed and otherwise ignored, so the screen continues
            // without the dialog.
            try {
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

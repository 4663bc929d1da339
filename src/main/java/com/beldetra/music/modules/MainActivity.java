/*
 * Hosts the watch's paged UI in a GridViewPager with a dots indicator. The single row of pages
 * depends on whether the application holds a Music and whether an EmoResult is saved, and it is
 * rebuilt when music arrives with no music page attached. A background thread waits for the
 * application's WearDataTransferService and keeps its binder. The music fragment's previous, next
 * and play/pause callbacks are sent through that binder. Local broadcasts on UPDATE_UI_BROADCAST
 * drive play/pause state and music refreshes in MusicPlayFragment.
 */
package com.beldetra.music.modules;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;

import com.beldetra.music.EmoMusicWearApplication;
import com.beldetra.music.R;
import com.beldetra.music.base.BaseActivity;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.service.IWearDataTransferListener;
import com.beldetra.music.service.WearDataTransferService;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.handlerui.HandlerPostUI;
import com.beldetra.remind.libaray.utils.SerializableObject;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements MusicPlayFragment.IMusicPlayListener {
    private Fragment mHomeFragment;
    private Fragment mMusicPlayFragment;
    private Fragment mTestEmoFragment;
    private GridViewPager mGridViewPager;
    private MainAdapter mAdapter;
    private EmoResult mEmoResult;

    /**
     * Written by the thread in setService and read on the UI thread. Every use checks for null
     * because the binder stays unset until the service exists.
     */
    private WearDataTransferService.WearDataBinder mWearDataBinder;

    private List<Row> rows = new ArrayList<>();

    private IWearDataTransferListener mWearDataTransferListener = new IWearDataTransferListener() {
        @Override
        public void sendHeartRateDataSucced() {

        }

        @Override
        public void getHeartRateEmoResult(String emoResultJson) {

        }

        @Override
        public void mobileTransferWearDataError(String message) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Paired with the unregisterReceiver call in onDestroy; mReceiver handles the four
        // UPDATE_UI extras.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(EmoMusicWearApplication.UPDATE_UI_BROADCAST));

        initViews();

        // The application also starts this service in its onCreate; starting a service that is
        // already running does not create a second instance.
        startService(new Intent(mContext,WearDataTransferService.class));

        setService();
    }

    /**
     * Repeats the getService lookup with no delay until it returns non-null. It then installs the
     * listener on that service's binder and lets the thread end.
     */
    private void setService(){
        new Thread(new Runnable() {
            private WearDataTransferService mWearDataService;
            @Override
            public void run() {
                do {
                    mWearDataService = mApplication.getService();
                    if(mWearDataService != null){
                        mWearDataBinder = mWearDataService.getWearDataBinder();

                        mWearDataBinder.setWearDataTransferListener(mWearDataTransferListener);
                    }
                } while (mWearDataService == null);
            }
        }).start();
    }

    private void initViews(){
        mGridViewPager = (GridViewPager) findViewById(R.id.gridviewpager);
        //Sets pixels between rows and columns of the grid view.
        final int pageMargins = getResources().getDimensionPixelSize(R.dimen.pageMargins);
        mGridViewPager.setPageMargins(pageMargins, pageMargins);

        mAdapter = new MainAdapter(getFragmentManager(), getRows());
        mGridViewPager.setAdapter(mAdapter);

        // Sets up the dots indicator.
        DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.gridviewpager_indicator);
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        // Bottom padding is an eighth of the screen height, so a 320 px tall screen gives 40 px.
        dotsPageIndicator.setPadding(0,0,0,heightPixels / 8);
        dotsPageIndicator.setPager(mGridViewPager);
    }

    public void setCurrentGridViewItem(int row, int column){
        mGridViewPager.setCurrentItem(row, column, true);
    }

    public int getRowSize(){
        return rows.size();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs 1000 ms later. If setService has not found the binder by then, no music request is
        // sent from here.
        HandlerPostUI.getHandlerPostUI(new Runnable() {
            @Override
            public void run() {
                if(mWearDataBinder != null){
                    mWearDataBinder.sendGetMusicUIMessage();
                }
            }
        },1000L);

    }

    /**
     * Clears and refills rows and replaces all three fragment fields with new instances, so
     * fragment references held from before a call no longer match the pager.
     */
    private List<Row> getRows(){
        rows.clear();
        mHomeFragment = new HomeFragment();
        mMusicPlayFragment = new MusicPlayFragment();
        mTestEmoFragment = new TestEmoFragment();

        //是否存在音乐播放界面
        boolean flag_music = false;
        if(mApplication.getMusic() != null ){
            flag_music = true;
        }

        //测量情绪还存在与不存在
        mEmoResult = (EmoResult) SerializableObject.readObject(this,"emoresult_key");

        // There are four cases, each a single row with the test page last: neither gives test
        // only; a result only gives home, test; music only gives music, test; both give music,
        // home, test.
        if(mEmoResult == null && flag_music == false){
            rows.add(new Row(mTestEmoFragment));
        }else if(mEmoResult != null && flag_music == false){
            rows.add(new Row(mHomeFragment,mTestEmoFragment));
        }else if(mEmoResult == null && flag_music == true){
            rows.add(new Row(mMusicPlayFragment,mTestEmoFragment));
        }else{
            rows.add(new Row(mMusicPlayFragment,mHomeFragment,mTestEmoFragment));
        }


        return rows;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPreviousListener() {
        if(mWearDataBinder != null){
            mWearDataBinder.sendMusicPreviousMessage();
        }
    }

    @Override
    public void onNextListener() {
        if(mWearDataBinder != null){
            mWearDataBinder.sendMusicNextMessage();
        }
    }

    @Override
    public void onPlayAndPauseListener(boolean isPlay) {
        if(mWearDataBinder != null){
            if(isPlay){
                mWearDataBinder.sendMusicPlayMessage();
            }else{
                mWearDataBinder.sendMusicPauseMessage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        
        if(mApplication != null){
            // Clearing the Music means the next getRows leaves out the music page until a Music is
            // set again.
            mApplication.setMusic(null);
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
        	// The intent is examined inside a posted runnable. The first matching extra wins, in
        	// the order pause, play, music list, get music, and only the key's presence matters.
        	HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                	if(intent != null){
                		if (intent.hasExtra(EmoMusicWearApplication.UPDATE_UI_PAUSE)){
                            if(mApplication.getMusic() != null){
                                // Playback state is recorded on the shared Music first, so a music
                                // page built later reads it through isPlayer in updateMusicPlayUI.
                                mApplication.getMusic().setIsPlayer(false);
                            }
                			receiverMusicPause();
                		}else if(intent.hasExtra(EmoMusicWearApplication.UPDATE_UI_PLAY)){
                            if(mApplication.getMusic() != null){
                                mApplication.getMusic().setIsPlayer(true);
                            }
                			receiverMusicPlay();
                		}else if(intent.hasExtra(EmoMusicWearApplication.UPDATE_UI_MUSIC_LIST)){
                			Music music = mApplication.getMusic();
                            // false keeps the running progress timer. The get-music branch passes
                            // true so the fragment restarts the timer from the Music's current
                            // time.
                            updateMusicPlayUI(music,false);
                		}else if(intent.hasExtra(EmoMusicWearApplication.UPDATE_UI_GET_MUSIC)){

                            DebugLog.logE("mReceiver UPDATE_UI_GET_MUSIC");

                            Music music = mApplication.getMusic();
                			updateMusicPlayUI(music,true);
                		}
                	}

                }
            });
        }
    };
    
    /**
     * A null music is ignored. If the music page is attached, the data goes straight to it.
     * Otherwise the pager is rebuilt: getRows, seeing the application's Music, adds a music page
     * that loads it in onActivityCreated.
     */
    public void updateMusicPlayUI(final Music music, final boolean isGetMusic){

	    if(music != null){
            DebugLog.logE("updateMusicPlayUI 111111111");
	         // isAdded covers a fragment that getRows created but the pager has not yet attached.
	         if(mMusicPlayFragment != null && mMusicPlayFragment.isAdded()){
                 DebugLog.logE("updateMusicPlayUI 2222222222");
	        	 ((MusicPlayFragment)mMusicPlayFragment).updateMusicPlayUI(music, isGetMusic);
	         }else{
                 DebugLog.logE("updateMusicPlayUI 333333333");
	        	 HandlerPostUI.getHandlerPostUI(new Runnable() {
					@Override
					public void run() {
                        //rebuild the viewpager
                        mGridViewPager.removeAllViews();

                        mAdapter = new MainAdapter(getFragmentManager(), getRows());
                        mGridViewPager.setAdapter(mAdapter);
					}
				});
	         }
        }
    }
    
    /**
     * Forwarded only to an attached music page; otherwise the play flag lives only on the Music
     * set in the receiver.
     */
    private void receiverMusicPlay(){
        if(mMusicPlayFragment != null && mMusicPlayFragment.isAdded()){
        	((MusicPlayFragment)mMusicPlayFragment).receiverMusicPlay();
        }
    }

    private void receiverMusicPause(){
        if(mMusicPlayFragment != null && mMusicPlayFragment.isAdded()){
        	((MusicPlayFragment)mMusicPlayFragment).receiverMusicPause();
        }
    }
}

/*
 * Shows the logged-in user's favorite songs and lets them be opened in the player or selected and
 * deleted. initViews fills mMusics from MusicDao and hands that list to the adapter, so the stored
 * list appears at once. Each onResume then calls loadListFavoriteMusic, which asks the server for
 * the list and rewrites the database and the screen when they differ. The mIsDelete flag is shared
 * by the item click handler, onClick and onBackPressed, so the same taps mean different things in
 * each mode. registerListener uses mAdapter, so initViews must have run before it. Network
 * callbacks move their UI work onto HandlerPostUI.
 */
package com.beldetra.music.modules.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.support.http.inetworklistener.IBaseStateListener;
import com.android.support.http.networkhandler.BaseErrorListener;
import com.android.support.http.networkhandler.BaseStateListener;
import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.R;
import com.beldetra.music.adapter.BaseMusicListAdapter;
import com.beldetra.music.adapter.CollectionMusicListAdapter;
import com.beldetra.music.base.baseactivity.BaseActivity;
import com.beldetra.music.db.MusicDao;
import com.beldetra.music.entitys.DelFavoriteMusic;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.entitys.MusicResult;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.protocol.favorite.DelFavoriteMusicRequest;
import com.beldetra.music.protocol.favorite.ListFavoriteMusicRequest;
import com.beldetra.music.protocol.network.response.BaseEntityResponse;
import com.beldetra.remind.libaray.handlerui.HandlerPostUI;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.remind.libaray.utils.ConfigManager;
import com.beldetra.remind.libaray.utils.DateUtils;
import com.beldetra.umenglibrary.UmengSocialLogin;
import com.beldetra.umenglibrary.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CollectionActivity extends BaseActivity { 
	
	private static final String TAG="TAG";
	
	/**
	 * Extra key read in onBackPressed to pick the exit animation; a missing extra reads as 0, the
	 * same as INTENT_FROM_HOME.
	 */
	public static final String INTENT_FROM="intentFrom";
	public static final int INTENT_FROM_HOME=0;
	public static final int INTENT_FROM_MAIN=1;
	
	/**
	 * Passed from onResume as the step and page arguments of ListFavoriteMusicRequest.
	 */
	private final int STEP=10000;
	private final int PAGE=1;
    /**
     * ConfigManager key for the millisecond time of the last list request; it is written just
     * before each request is posted.
     */
    public static String LAST_TIME="lastTime";

	private ImageView mBackView;
	
	private TextView mCancelView;
	
	private TextView mTitlelView;

	private TextView mOperationView;

	private RecyclerView mRecyclerView;
	
	/**
	 * True from the moment the operation view switches to Delete until cancelSelectedMusic runs.
	 * It decides what an item click, an operation click and a back press do.
	 */
	private boolean mIsDelete;
    
	private CollectionMusicListAdapter mAdapter;
	
	private MusicDao mMusicDao;
	
	/**
	 * This same list object goes to the adapter in initViews and is only cleared and refilled,
	 * never reassigned, before notifyDataSetChanged is called.
	 */
	private ArrayList<Music> mMusics=new ArrayList<Music>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsDelete=false;
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every resume, including a return from MainActivity, so a favorite added in the
		// player can show up here.
		loadListFavoriteMusic(STEP, PAGE);
	}

	@Override
	public void registerListener() {
		// Reads mIsDelete at click time. In delete mode it toggles the item's selection and puts
		// the new selected count in the title; otherwise it opens the player at that position.
		mAdapter.setOnItemClickListener(new BaseMusicListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				
				 if(mIsDelete){
					//is in delete operation mode
					mAdapter.setSelectedMusic(position);
					mTitlelView.setText(getString(R.string.selected,
									mAdapter.getSelectedMusicSize()));
				} else {
					//is not in delete operation mode
					goMainActivity(position);
				}
			}
		});
	}

	@Override
	public void initViews() {
		setRootViewPaddingTop(findViewById(R.id.activity_collection_layout));
		
		mBackView=(ImageView)findViewById(R.id.activity_collection_back);

		mCancelView = (TextView)findViewById(R.id.activity_collection_cancel);
		
		mTitlelView = (TextView)findViewById(R.id.activity_collection_title);
		
		mOperationView=(TextView)findViewById(R.id.activity_collection_operation);

		mRecyclerView=(RecyclerView)findViewById(R.id.collection_music_list_recyclerview);

        mRecyclerView.setHasFixedSize(true);

		// use a linear layout manager
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		mMusicDao=MusicDao.getInstance(this);

        // The first content comes from the database, before any request returns. An empty result
        // leaves mMusics empty, so the first request then runs without a state listener.
        mMusics.addAll(mMusicDao.queryAllMusic());

		mAdapter= new CollectionMusicListAdapter(this,mMusics);
		
		mRecyclerView.setAdapter(mAdapter);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_collection_cancel:
			cancelSelectedMusic();
			break;
		case R.id.activity_collection_back:
				onBackPressed();
			break;
		// The same view acts as Edit outside delete mode and as Delete inside it. The title shows
		// the selected count, which starts from whatever the adapter currently holds.
		case R.id.activity_collection_operation: 
			if(mIsDelete){
				//in delete operation mode, click to perform delete operation
				deleteFavMusics();
			} else {
				//not in delete operation mode, click to enter delete operation mode
				mBackView.setVisibility(View.GONE);
				mCancelView.setVisibility(View.VISIBLE);
				mTitlelView.setText(getString(R.string.selected,
						mAdapter.getSelectedMusicSize()));
				mOperationView.setText(R.string.delete);
				
				mIsDelete=true;
				mAdapter.setIsSelected(true);
			}
			break;
		}
		
	}
	

	/**
	 * Restores the normal header, leaves delete mode and drops the selection. It is called from
	 * the cancel view, a back press in delete mode, and both delete callbacks.
	 */
	private void cancelSelectedMusic(){
		//if in delete operation mode, click to exit delete operation mode
		mCancelView.setVisibility(View.GONE);
		mBackView.setVisibility(View.VISIBLE);
		mTitlelView.setText(R.string.title_activity_collection);
		mOperationView.setText(R.string.edit);
		
		mIsDelete=false;
		mAdapter.setIsSelected(false);
		//clear the selection when leaving delete operation mode
		mAdapter.clearSelectedMusics();
	}
	
	/**
	 * Sets the play type to favorites before starting MainActivity, so local_music_index is read
	 * as a position in this list's order.
	 */
	private void  goMainActivity(int position){
		mApplication.setPlayMusicType(EmoMusicApplication.PlayMusicType.EMO_FAVORITE);
		Intent mainIntent=new Intent(mContext,MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mainIntent.putExtra("local_music_index", position);
		openActivity(this, mainIntent, R.anim.alpha, R.anim.slid_bottom);
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.activity_collection;
	}
	
	@Override
	public void onBackPressed() {
		if(mIsDelete){//if in delete operation mode, click to exit delete operation mode
			cancelSelectedMusic();
		} else {
			super.onBackPressed();
			// Any value other than the two constants leaves the default transition in place.
			int intentFrom=getIntent().getIntExtra(INTENT_FROM, 0);
            if(intentFrom==INTENT_FROM_HOME){
                overridePendingTransition(R.anim.alpha, R.anim.alpha_exit);
            } else if(INTENT_FROM_MAIN==intentFrom){
                overridePendingTransition(R.anim.alpha, R.anim.slid_left_to_right_exit);
            }
		}
		
	}
    /**
     * Does nothing when no user is logged in, so the stored list stays on screen unchanged.
     */
    private void loadListFavoriteMusic(int step,int page) {
    	User user=UmengSocialLogin.getUser(mContext);
		if(user!=null){
            long value=ConfigManager.getInstance(this).loadLong(LAST_TIME);
            Log.d(TAG, "value="+value);
            Log.d(TAG, "isEmpty="+mMusics.isEmpty());
			// Reloads when nothing was ever stored (0), when the list is empty, when less than one
			// day has passed since the stored time (a song favorited in the player then shows), or
			// when a day or more has passed, so a list kept a day is loaded again.
			if(value==0 || mMusics.isEmpty() || DateUtils.getDifferenceOfDays(System.currentTimeMillis(), value)<1
					|| DateUtils.getDifferenceOfDays(System.currentTimeMillis(), value)>=1){
                //满足以下任一条件时重新加载：
                //第一，是否一次都没有加载过
                //第二，数据是否为空或无
                //第三，与上次加载的天数差是否小于一天
                //第四，与上次加载的天数差是否不小于一天
                ConfigManager.getInstance(this).putLong(LAST_TIME, System.currentTimeMillis());
                IBaseStateListener baseStateListener=null;
                if(!mMusics.isEmpty()){
                    //only dialog when return to collection while collection is not empty
                    baseStateListener=new BaseStateListener();
                }
                // The uid of the current user scopes the request. The success body is posted to
                // the UI handler because it touches mMusicDao, mMusics and mAdapter.
                mNetworkHelper.PostRequest(new ListFavoriteMusicRequest(user.getUid(), step, page), new BaseEntityResponse<MusicResult>(MusicResult.class) {
                    @Override
                    public void onSuccess(final MusicResult musicResult) throws Exception {
                        HandlerPostUI.getHandlerPostUI(new Runnable() {
                            @Override
                            public void run() {
                                final ArrayList<Music> musics= (ArrayList<Music>) musicResult.getMusic();
                                Log.d(TAG, "onSuccess");
                                Log.d(TAG, "size=" + musics.size());
                                //加载收藏列表即保存到数据库，同样需要更新mMusic并更新Adapter
                                // The stored ids are compared too, so a list that changed songs
                                // but kept its count is stored and shown again.
                                List<String> musicIds = new ArrayList<String>();
                                for (Music music : musics) {
                                    musicIds.add(music.getMusic_id());
                                }
                                // The comparison depends on order. If the database holds ids [a,
                                // b] and the server returns [b, c], the counts match (2) but the
                                // lists differ, so the data is rewritten. A server result of [b,
                                // a] also triggers a rewrite. Only a list equal in both size and
                                // order is left alone.
                                if(mMusicDao.getCount()!=musics.size() || !musicIds.equals(mMusicDao.queryMusicIds())){
                                    //1,删除原有数据
                                    mMusicDao.clear();
                                    //2,重新插入数据
                                    mMusicDao.insertMusics(musics);
                                    //3,更新显示列表
                                    mMusics.clear();
                                    // The list is read back from the database rather than copied
                                    // from musics, so the screen shows what was actually stored,
                                    // in the database's order.
                                    mMusics.addAll(mMusicDao.queryAllMusic());
                                    //4.更新UI
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }, baseStateListener, new BaseErrorListener()   {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                        HandlerPostUI.getHandlerPostUI(new Runnable() {
                            @Override
                            public void run() {
                                // A failed request only logs, and the database-backed list stays
                                // as it was.
                                Log.d(TAG, "onFailure");
                            }
                        });
                    }
                });
            }
		}
    }

    /**
     * Without a user it shows a toast and returns early, keeping delete mode and the selection.
     */
    private void deleteFavMusics(){
    	User user=UmengSocialLogin.getUser(mContext);
        if(user==null) {
            HandlerToastUI.getHandlerToastUI(getResources().getString(R.string.collection_cancel_unavailable));
            return;
        }
        // Kept final so the success callback removes exactly the songs that were sent, even if the
        // selection changes while the request is pending.
        final List<Music> selectedMusics = mAdapter.getSelectedMusics();
    	
    	StringBuilder favIdsBuilder=new StringBuilder();
    	StringBuilder musicIdBuilder=new StringBuilder();
    	final char splitStr=',';
    	for(Music musicFav:selectedMusics){
    		Log.d(TAG, "favId="+musicFav.getFav_id()+";musicId="+musicFav.getMusic_id());
			// An entry missing either id is left out of both strings. This keeps the fav ids and
			// music ids the same length and in matching positions.
			if(musicFav.getFav_id()!=null&&musicFav.getMusic_id()!=null){
				favIdsBuilder.append(musicFav.getFav_id());
				favIdsBuilder.append(splitStr);
				musicIdBuilder.append(musicFav.getMusic_id());
				musicIdBuilder.append(splitStr);
			}
    	}
    	//remove the last splitStr, eg: 'n,' to 'n'
    	if(favIdsBuilder.length()>1){
    		favIdsBuilder.deleteCharAt(favIdsBuilder.length()-1);
    		musicIdBuilder.deleteCharAt(musicIdBuilder.length()-1);
    	}
    	
    	Log.d(TAG, "favIds="+favIdsBuilder.toString());
    	Log.d(TAG, "musicIds="+musicIdBuilder.toString());
    	
    	// The fav ids, the uid and the music ids are sent as the request's three arguments, in
    	// that order.
    	mNetworkHelper.PostRequest(new DelFavoriteMusicRequest(favIdsBuilder.toString(), user.getUid(), musicIdBuilder.toString()), new BaseEntityResponse<DelFavoriteMusic>(DelFavoriteMusic.class) {
			@Override
			public void onSuccess(DelFavoriteMusic delFavoriteMusic) throws Exception {
				Log.d(TAG, "delFavMusic-->onSuccess");
				HandlerPostUI.getHandlerPostUI(new Runnable() {
					@Override
					public void run() {
						// The adapter and the toast change only when the database reports the
						// delete succeeded. Delete mode is left in either case.
						if(mMusicDao.deleteMusics(selectedMusics)){
				            mAdapter.removeSelectedMusics(selectedMusics);
				            HandlerToastUI.getHandlerToastUI(getResources().getString(R.string.collection_delete_succeeded));
				        }
				        cancelSelectedMusic();
					}
				});
			}
		}, new BaseErrorListener() {
			@Override
			public void onFailure(int errorNo, Header[] headers, Throwable throwable) {
				Log.d(TAG, "delFavMusic-->onFailure");
				HandlerPostUI.getHandlerPostUI(new Runnable() {
					@Override
					public void run() {
						// A failed request leaves the database and the list untouched, shows a
						// failure toast and still leaves delete mode.
						HandlerToastUI.getHandlerToastUI(getResources().getString(R.string.collection_delete_failed));
				        cancelSelectedMusic();
					}
				});
			}
		});
    }

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy-->"+CollectionActivity.class.getSimpleName());
		super.onDestroy();
	}

}

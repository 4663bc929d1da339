/*
 * Supplies ViewPager pages, each showing a song's cover as a rotating disc image. instantiateItem
 * builds an ImageView tagged with the song's code and takes the cover from an LruCache keyed by
 * that code; on a miss it compresses, scales and borders the song's bitmap through BitmapUtil, and
 * it falls back to a shared default image. It then starts a rotation animator and stores it on the
 * view under image_animator_rotation. The pause, resume, reset and stop methods find a page by its
 * tag through the root view and act on its stored animator. A tap on a page toggles playback
 * through the service reached from mApplication.
 */
package com.beldetra.music.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.beldetra.music.R;
import com.beldetra.music.base.baseadapter.CustomPagerAdapter;
import com.beldetra.music.base.util.BitmapUtil;
import com.beldetra.music.base.util.FileUtil;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.protocol.music.DownloadMusicRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends CustomPagerAdapter {

    private static final String TAG = "TAG";
    /**
     * Passed as the last argument to BitmapUtil.getBitmapWithBorder for every cover.
     */
    private final float CIRCLE_RING_R = 15;
    /**
     * Milliseconds per 0 to 360 degree turn, so the disc makes about 60000 / 10800 ≈ 5.6 turns a
     * minute.
     */
    private final long DURATION = 10800;
    private final float START_ANGEL = 0;
    private final float END_ANGEL = 360;
    private final static String DEFAULT_FILENAME = "defaultFilename";
    /**
     * Both sides are three quarters of the screen width, with integer division first: 1080 px
     * gives 270 * 3 = 810, and 1082 px also gives 810.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private ViewPager mViewPager;
    private ObjectAnimator mAnimator;
    private LruCache<String, Bitmap> mLruCache;
    private Context mContext;
    private boolean mIsClickedList = false;
    private List<Music> mMusics;
    /**
     * Maps a song code to the file name handed to BitmapUtil.compress. instantiateItem sets it to
     * the code only if no name exists yet; refreshView appends the current time so a reload uses a
     * new name.
     */
    private Map<String, String> mFilenames = new HashMap<>();
    private final static String DEFAULT_KEY = "defaultUrl";
    /**
     * Built once and compared by reference, so it is never cached under a song key, where
     * recycleBitmap could recycle it.
     */
    private Bitmap mDefaultBitmap;

    public ViewPagerAdapter(Context context, List<Music> lists, ViewPager viewPager) {
        super(context);
        mWidth = context.getResources().getDisplayMetrics().widthPixels / 4 * 3;
        mHeight = context.getResources().getDisplayMetrics().widthPixels / 4 * 3;
        this.mContext = context;
        mMusics = lists;
        mViewPager = viewPager;
        // The cast applies to maxMemory() before the division. sizeOf counts bytes, so a 256 MB
        // heap allows 64 MB of bitmaps in the cache.
        mLruCache = new LruCache<String, Bitmap>(
                (int) Runtime.getRuntime().maxMemory() / 4) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        Log.d(TAG, "size=" + lists.size());
    }

    @Override
    public int getCount() {
        return mMusics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the ImageView itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiateItem=" + position);
        Music music = mMusics.get(position);
        ImageView imageView = getImageView(music.getOnlyCode());
        String key = "" + music.getOnlyCode();
        if (mFilenames.get(key) == null) {
            mFilenames.put(key, (String) imageView.getTag());
        }

        Bitmap bitmap = null;
        // While the list adapter is jumping pages, cover loading is skipped and the page gets the
        // default image.
        if (!mIsClickedList) {
            bitmap = mLruCache.get(key);
            if (bitmap == null && music.getBitmap() != null) {
                bitmap = getBitmap(music.getBitmap(), mFilenames.get(key));
                // getBitmap returns the default image after an OutOfMemoryError. Keeping it out of
                // the song keys means destroying this page will not recycle the shared default.
                if (bitmap != null && bitmap != mDefaultBitmap) {
                    mLruCache.put(key, bitmap);
                }
            }
        }

        if (bitmap == null) {
            bitmap = mLruCache.get(DEFAULT_KEY);
            if (bitmap == null) {
                bitmap = getDefaultBitmap();
                if (bitmap != null) {
                    mLruCache.put(DEFAULT_KEY, bitmap);
                }
            }
        }
        imageView.setImageBitmap(bitmap);
        // Every page gets the same handler, which acts on the service's current song rather than
        // on this page's song.
        setOnClickListener(imageView);
        container.addView(imageView, new ViewPager.LayoutParams());
        // Started after addView, so the animator targets a view that is already attached.
        startAnimation(imageView);
        return imageView;
    }

    private Bitmap getDefaultBitmap() {
        // Built lazily through the same compress, scale and border path as the covers, under
        // DEFAULT_FILENAME.
        if (mDefaultBitmap == null) {
            mDefaultBitmap = getBitmap(
                    ((BitmapDrawable) mContext.getResources().getDrawable(
                            R.drawable.music_picture_default))
                            .getBitmap(), DEFAULT_FILENAME);
        }
        return mDefaultBitmap;
    }

    private void setOnClickListener(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApplication.getService() != null) {
                    String uri = mApplication.getService().getCurrMusic().getUrl();
                    File file = null;
                    // An empty url means the song is local and its path comes from getOssaddr.
                    // Otherwise the downloaded mp3 file is the one checked.
                    if (TextUtils.isEmpty(uri)) {
                        file = new File(
                                mApplication.getService().getCurrMusic().getOssaddr());
                    } else {
                        DownloadMusicRequest request = new DownloadMusicRequest(uri);
                        file = request.getMp3File();
                    }
                    // Playback is toggled only when the file exists and the service does not
                    // report an error; otherwise the tap does nothing.
                    if (file.exists() && !mApplication.getService().isOnError()) {
                        mAnimator = getCurrAnimation(mViewPager.getRootView(), mApplication
                                .getService().getCurrMusic());
                        // The disc animation and playback are switched together, so a paused disc
                        // matches paused playback.
                        if (mApplication.getService().isPlayingMusic()) {
                            if (mAnimator != null && mAnimator.isRunning()) {
                                mAnimator.pause();
                            }
                            if (mApplication.getService() != null) {
                                mApplication.getService().pausePlayback();
                            }
                        } else {
                            if (mAnimator != null && mAnimator.isPaused()) {
                                mAnimator.resume();
                            }
                            if (mApplication.getService() != null) {
                                mApplication.getService().startPlayback();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem=" + position);
        // destroyItem can be called for positions past the end after the list shrinks, so only
        // in-range positions are recycled.
        if (position >= 0 && position <= mMusics.size() - 1) {
            recycleBitmap(position);
        }
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // covers and animators are rebuilt for the current list.
        return POSITION_NONE;
    }

    @SuppressLint("NewApi")
    private ImageView getImageView(int code) {
        // Any exception thrown while drawing is printed instead of propagating, for example one
        // from a bitmap that recycleBitmap recycled while the view was still showing it.
        ImageView imageView = new ImageView(mContext) {
            @Override
            protected void onDraw(Canvas canvas) {
                try {
                    super.onDraw(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The code string is the tag getCurrImageView searches for, so the animation and refresh
        // methods can only find pages built here.
        imageView.setTag(String.valueOf(code));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setClickable(true);
        imageView.setRotation(0);
        return imageView;
    }

    private Bitmap getBitmap(Bitmap bm, String filename) {
        Bitmap bitmap = null;
        try {
            // The bitmap is compressed to fit mWidth by mHeight, scaled to a mHeight square and
            // given a border. If compress returns null, the original bitmap is scaled instead.
            Bitmap compressBm = BitmapUtil.compress(mContext, bm, filename, mWidth, mHeight);
            if (compressBm != null) {
                Bitmap sc = Bitmap.createScaledBitmap(compressBm, mHeight,
                        mHeight, true);
                bitmap = BitmapUtil.getBitmapWithBorder(sc, mWidth, mHeight, CIRCLE_RING_R);
            } else {
                Log.d(TAG, "compressBitmap == null");
                Bitmap scBitmap = Bitmap.createScaledBitmap(bm, mHeight, mHeight,
                        true);
                bitmap = BitmapUtil.getBitmapWithBorder(scBitmap, mWidth, mHeight, CIRCLE_RING_R);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            // Running out of memory recycles every cached cover and then returns the default
            // image, caching it first if it already exists.
            for (int i = 0, length = mMusics.size(); i < length; i++) {
                recycleBitmap(i);
            }
            if (mLruCache.get(DEFAULT_KEY) == null && mDefaultBitmap != null) {
                mLruCache.put(DEFAULT_KEY, mDefaultBitmap);
            }
            bitmap = mLruCache.get(DEFAULT_KEY);
        }
        return bitmap;
    }

    private void recycleBitmap(int position) {
        if (position < mMusics.size() && position >= 0) {
            String key = "" + mMusics.get(position).getOnlyCode();
            if (key != null) {
                Bitmap bitmap = mLruCache.get(key);
                if (bitmap != null) {
                    Log.d(TAG, "recycleBitmap-->postisioin=" + position);
                    // LruCache.remove does not recycle bitmaps, so the bitmap is recycled here
                    // before its entry is dropped.
                    bitmap.recycle();
                    mLruCache.remove(key);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private ImageView getCurrImageView(View rootView, Music music) {
        ImageView imageView = null;
        if (rootView == null || music == null) {
            return imageView;
        }
        // findViewWithTag searches the whole tree under rootView and returns the first view whose
        // tag equals the code string.
        imageView = (ImageView) rootView.findViewWithTag(String.valueOf(music.getOnlyCode()));
        return imageView;
    }

    public void refreshView(View rootView, Music music) {
        ImageView imageView = getCurrImageView(rootView, music);
        if (imageView != null) {
            Bitmap bitmap = null;
            // Follows instantiateItem's path, but sets a time-stamped file name first so compress
            // works from a new file.
            if (!mIsClickedList) {
                String key = "" + music.getOnlyCode();
                bitmap = mLruCache.get(key);
                if (bitmap == null && music.getBitmap() != null) {
                    mFilenames.put(key,
                            (String) imageView.getTag() + System.currentTimeMillis());
                    Log.d(TAG, "reload");
                    bitmap = getBitmap(music.getBitmap(), mFilenames.get(key));
                    if (bitmap != null && bitmap != mDefaultBitmap) {
                        mLruCache.put(key, bitmap);
                    }
                }
            }
            if (bitmap == null) {
                bitmap = mLruCache.get(DEFAULT_KEY);
                if (bitmap == null) {
                    bitmap = getDefaultBitmap();
                    if (bitmap != null) {
                        mLruCache.put(DEFAULT_KEY, bitmap);
                    }
                }
            }
            imageView.setImageBitmap(bitmap);
            // The rotation goes back to upright before startAnimation, which reuses the stored
            // animator if it is still running on this view.
            imageView.setRotation(0);
            startAnimation(imageView);
        }
    }

    @SuppressLint("NewApi")
    private void startAnimation(View view) {
        // A running animator already on this view, or one whose target is gone, is kept. An
        // animator running on another view is cancelled, and a new one is built.
        mAnimator = (ObjectAnimator) view.getTag(R.id.image_animator_rotation);
        if (mAnimator != null && mAnimator.isRunning()) {
            View tView = (View) mAnimator.getTarget();
            if (tView == null || tView.equals(view)) {
                return;
            } else {
                mAnimator.cancel();
                mAnimator = null;
            }
        }
        mAnimator = ObjectAnimator.ofFloat(view, "rotation", START_ANGEL, END_ANGEL);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Auto-cancel stops any other ObjectAnimator animating rotation on the same view when this
        // one starts.
        mAnimator.setAutoCancel(true);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
        // The animator is started and then paused while nothing plays, so a later resume carries
        // on from the current angle.
        if (mApplication.getService() != null) {
            if (!mApplication.getService().isPlayingMusic()) {
                mAnimator.pause();
            }
        }
        // Stored on the view so getCurrAnimation can find it later by looking up the page's tag.
        view.setTag(R.id.image_animator_rotation, mAnimator);
    }

    @SuppressLint("NewApi")
    public void pauseAnimation(View rootView, Music music) {
        mAnimator = getCurrAnimation(rootView, music);
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.pause();
        }
    }

    @SuppressLint("NewApi")
    public void resumeAniamtion(View rootView, Music music) {
        mAnimator = getCurrAnimation(rootView, music);
        if (mAnimator != null && mAnimator.isPaused()) {
            mAnimator.resume();
        }
    }

    @SuppressLint("NewApi")
    public void resetAnimation(View rootView, Music music) {
        mAnimator = getCurrAnimation(rootView, music);
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.pause();
            ImageView currImageView = getCurrImageView(rootView, music);
            if (currImageView != null) {
                currImageView.setRotation(0);
            }
        }
    }

    @SuppressLint("NewApi")
    public void stopAnimation(View rootView, Music music) {
        mAnimator = getCurrAnimation(rootView, music);
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
            ImageView currImageView = getCurrImageView(rootView, music);
            if (currImageView != null) {
                currImageView.setRotation(0);
            }
        }
    }

    @SuppressLint("NewApi")
    private ObjectAnimator getCurrAnimation(View rootView, Music music) {
        ObjectAnimator animator = null;
        ImageView imageView = getCurrImageView(rootView, music);
        if (imageView != null) {
            mAnimator = (ObjectAnimator) imageView.getTag(R.id.image_animator_rotation);
            animator = mAnimator;
        }
        return animator;
    }

    public void clearCacheFile() {
        // Forgets every file name and deletes the files through FileUtil, so the next load uses
        // the plain code as the name again.
        mFilenames.clear();
        FileUtil.deleteFiles();
    }

    public void setClickedList(boolean isClickedList) {
        // Set by the list adapter for the duration of a row-click jump, to make new pages skip
        // cover loading.
        this.mIsClickedList = isClickedList;
    }

    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
    }

}

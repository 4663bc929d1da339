/*
 * Analyses an MP3 file on the thread that calls run. run decodes the file frame by frame with
 * JLayer and, from the second frame on, starts collecting every second decoded sample once one
 * exceeds 3000 in magnitude. The collected samples are cut into 2048-sample blocks. For each
 * block, dbjs computes a Hamming-windowed level in dB, and informationch computes a weighted
 * spectral centre after an in-place FFT; both results are appended to per-block lists held in
 * fields. At the end, accessdbserver drops outliers, pairs rises and falls in each list into
 * level, pitch and tempo values stored on the Music, copies tag data and fires the optional
 * callback. run never resets the instance fields, so a second run on the same object continues
 * from the first run's lists and counters.
 */
package com.beldetra.music.musictag;

import android.text.TextUtils;

import com.beldetra.music.entitys.Music;
import com.beldetra.music.musictag.ffttools.RealDoubleFFT;
import com.beldetra.music.musictag.hylibtool.Complex;
import com.beldetra.music.musictag.mfcc.MFCC;
import com.beldetra.music.musictag.util.Maths;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;
import javazoom.jl.player.Player;

public class MusicProcess implements Runnable {

    private static final String TAG = "xxx";
    /**
     * Holds one frameDb per analysed block, appended by informationch; dealnoise removes outliers
     * from it in place before dealnewdb_level1 scans it.
     */
    private ArrayList<Object> musicListdb = new ArrayList<Object>();
    /**
     * Holds one fre2 value per analysed block from informationch, and fetchmfcc also appends here
     * when called; elements are Doubles, parsed back through toString.
     */
    private ArrayList<Object> musicfre2 = new ArrayList<Object>();

    private ArrayList<Object> d_mfcccache = new ArrayList<Object>();

    private ArrayList<Object> musicListmfcc = new ArrayList<Object>();

    private ArrayList<Object> timekd = new ArrayList<Object>();

    private short[] audioBuffer;

    private double[] arrFile;

    private Player player;
    private String singer = "";
    private String title = "";
    private int lengofsong = 0;
    /**
     * Loop flag for run, cleared at end of stream or when the trailing-silence test fires.
     */
    private boolean iscoding = false;
    private int timema = 0;

    private Music mMusic;

    float waveling = 0;

    int db = -90;

    int v = 0;
    int dbcc = 0;
    double power_l = 0.0;
    int samplerate = 44100;
    /**
     * Sets the block length for the analysis buffers: mComplexs, bing and xd below, and the
     * constructor's arrays and FFT, all take their size from it. Field initialisers run in textual
     * order, so it must stay declared before them.
     */
    int smaplelen = 2048;
    int mainfre = 0;
    int fs = 0;

    int frameCount = 0;

    int bmp = 0;

    int pk = 0;

    private Float timeleng;
    private String timele;
    double[] vs = new double[3];

    double[] livebuffer = new double[44];

    double[] livemax = new double[44];

    int live = 0;

    int newbit = 0;

    boolean pz = false;

    boolean js = false;

    int wodepaizi = 0;

    int beattiger = 0;

    /**
     * Counts frames; while it is 0 (the first frame) the 3000 amplitude trigger cannot fire.
     */
    int leg = 0;

    /**
     * Number of samples already placed in the current block, from 0 up to 2048.
     */
    int nam = 0;

    boolean isSampling = false;

    Complex mComplex = new Complex();

    int zzz = 0;

    /**
     * Set once a sample passes the trigger and never cleared, so sampling then runs to the end of
     * the stream.
     */
    boolean startl = false;

    int ssssss = 0;

    int pppp = 0;

    boolean pointflag = false;

    int reback = 1;

    int smpsate = 0;

    boolean ksorms = true;

    int fff = 0;

    int fredb = 0;

    /**
     * Integer centre index set by informationch and read by getMelody.
     */
    int fredbcc = 0;

    int[] hzfbsi = new int[5];

    int hzfb = 0;

    int hzfbcount = 0;

    /**
     * Exclusive upper index of the spectrum range informationch scans, starting from 5; it must
     * not exceed smaplelen.
     */
    int freup = 240;

    int meufre = 0;

    double besh = 0;

    int lib = 0;

    int drawdb = 0;

    int fremax = 0;

    double fre2 = 0;

    double voice_bz = 1.11111;

    double fre_bz = 0.416666;

    int[] mdb = new int[5];

    int mdbcount = 0;

    int newbpm = 0;

    boolean aaaaaa = false;

    /**
     * Level of the latest block from dbjs; informationch stores it next to that block's spectral
     * value.
     */
    int frameDb = 0;

    int dbComputed = 0;

    double[] pcmOut = new double[0];

    double[] hammingWindow;

    Complex[] mComplexs = new Complex[smaplelen];

    private short[] bing = new short[smaplelen];

    private double[] bingbuffer;
    /**
     * Holds normalised samples (raw / 32767), which are then windowed and transformed in place, so
     * it holds samples again only once run refills it.
     */
    private double[] drbing;

    /**
     * Raw samples of the current block, left unwindowed because dbjs applies its own window.
     */
    private short[] xd = new short[smaplelen];

    MusicPitch musicPitch = new MusicPitch();

    private RealDoubleFFT fft;

    private String filename;

    private MusicProcessSuccess mMusicProcessSuccess;

    public void setMusicProcessSuccess(MusicProcessSuccess musicProcessSuccess) {
        mMusicProcessSuccess = musicProcessSuccess;
    }

    /**
     * Takes the file path from music.getOssaddr(); run opens it with FileInputStream, so it must
     * name a local file.
     */
    public MusicProcess(Music music) {
        this.mMusic = music;
        bingbuffer = new double[smaplelen];
        drbing = new double[smaplelen];
        fft = new RealDoubleFFT(smaplelen);

        filename = music.getOssaddr();
    }

    // 频率与音量的加权值
    public double getMelody() {
        // Weights 0.7 on frequency and 0.3 on level: fredbcc 70 and frameDb 60 give 70 × 0.416666
        // × 0.7 ≈ 20.42 plus 60 × 1.11111 × 0.3 ≈ 20.00, about 40.42.
        return fredbcc * fre_bz * 0.7 + frameDb * voice_bz * (1.0 - 0.7);
    }

    /**
     * Integer mean weighted two thirds toward big: 90 and 30 give (180 + 30) / 3 = 70, and integer
     * division makes 91 and 30 give 212 / 3 = 70 as well.
     */
    private int getfreabs(int big, int small) {
        return (big * 2 + small) / 3;
    }

    private double getfreabs2(int big, int small) {
        return (big * 2. + small) / 3.;
    }

    // 对加汉明窗后的采样计算音量(dB)
    public void dbjs()

    {
        double mv = 0;

        for (int i = 0; i < smaplelen; i++) {
            // Uses the same Hamming shape as doWindowing but indexed from 0; it is applied here
            // because xd holds raw samples.
            double xdv = xd[i] * (0.54 - 0.46 * Math.cos(2 * Math.PI * i / smaplelen));
            mv += xdv * xdv;
        }
        // RMS is taken relative to 32768 (dBFS) and shifted by +90. A full-scale sine (RMS about
        // 23170) gives about -3 + 90 = 87, and silence gives 0, the level of a one-step RMS.
        frameDb = mv == 0 ? 0 : (int) (20 * Math.log10(Math.sqrt(mv / smaplelen) / 32768.0) + 90);
        dbComputed = 1;
    }

    public void fetchmfcc(MFCC mfcv) {
        double s = 0;
        // Appends the mean of the MFCC coefficients of drbing; an empty coefficient array gives
        // 0.0 / 0 = NaN.
        double[] mfcc_out = mfcv.getParameters(drbing);
        for (int k = 0; k < mfcc_out.length; k++) {
            s = s + mfcc_out[k];
        }
        musicfre2.add(s / mfcc_out.length);
    }

    public void getfre() {
        // Transforms drbing in place; informationch then reads the result from that same array.
        fft.ft(drbing);
        informationch(drbing);
    }

    public void getfre0() {
        // Same as getfre, but on bingbuffer.
        fft.ft(bingbuffer);
        informationch(bingbuffer);
    }

    double findmax(ArrayList<Object> musiclist) {
        // Starts at 0, so an empty list or one holding only negative values gives 0.
        double max = 0;
        for (int k = 0; k < musiclist.size(); k++) {
            double oneinfo = Double.valueOf(musiclist.get(k).toString());
            if (max < oneinfo) {
                max = oneinfo;
            }
        }
        return max;
    }

    /**
     * An empty list leaves Double.MAX_VALUE as the result.
     */
    double findmin(ArrayList<Object> musiclistobj) {
        // Starts above every value and is clamped at 0 below, so the result is never negative.
        double min = Double.MAX_VALUE;
        for (int j = 0; j < musiclistobj.size(); j++) {
            double oneinfo = Double.valueOf(musiclistobj.get(j).toString());
            if (min > oneinfo) {
                min = oneinfo;
            }
        }
        if (min < 0) {
            min = 0;
        }
        return min;
    }

    public double changep2(double i) {
        // new BigDecimal(double) keeps the exact binary value, so 0.125 rounds to 0.13 while
        // 1.005, stored just below that value, rounds to 1.0; NaN or infinity throws
        // NumberFormatException.
        BigDecimal b = new BigDecimal(i);
        int saveBitNum = 2;
        return b.setScale(saveBitNum, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * Removes in place every value more than two deviations from the mean, with mean and deviation
     * taken once from the original values. With mean 50 and deviation 5, values from 40 to 60
     * inclusive stay. The j-- after remove keeps the next element from being skipped.
     */
    public void dealnoise(ArrayList<Object> objdl) {
        double x[] = new double[objdl.size()];
        int j = 0;
        double dl = 0, avg = 0;
        for (j = 0; j < objdl.size(); j++) {
            x[j] = Double.valueOf(objdl.get(j).toString());
        }
        dl = Maths.getStandardDiviation(x);
        avg = Maths.getAverage(x);

        for (j = 0; j < objdl.size(); j++) {
            double one = Double.valueOf(objdl.get(j).toString());
            if (one > avg + 2 * dl || one < avg - 2 * dl) objdl.remove(j--);
        }

    }

    /**
     * Finds level peaks and troughs in musicListdb and turns each large-enough peak–trough pair
     * into two level values (addMp3St) and one tempo value (addMp3Jz).
     */
    public void dealnewdb_level1() {
        //噪声处理

        dealnoise(musicListdb);
        ArrayList<Object> dbv_high = new ArrayList<Object>();
        ArrayList<Object> dbv_low = new ArrayList<Object>();
        // The last two entries are never scanned; with fewer than three entries the loops do not
        // run.
        int frelength = musicListdb.size() - 2;
        double maxvalue = findmax(musicListdb);
        double minvalue = findmin(musicListdb);
        // Minimum peak-to-trough gap: 1/48 of the value range, rounded to two decimals.
        double limit = (maxvalue - minvalue) / 48.0;
        limit = changep2(limit);
        int mv = 0;
        int js = 0;
        int num = 0;
        int qcdb2 = 0;
        int maxnum = 0;
        // After its first step mv equals the previous value, so a fall right after a rise (js ==
        // 0) records "peak|index of the first lower value". For 10, 30, 20, 15, 25, 5 this records
        // 30|2 and 25|5.
        for (int i = 0; i < frelength; i++) {
            qcdb2 = Integer.valueOf(musicListdb.get(i).toString());
            if (mv < qcdb2) {
                mv = qcdb2;
                js = 0;
            }
            if (mv > qcdb2) {
                if (js == 0) {
                    num++;
                    dbv_high.add(mv + "|" + i);
                }
                js++;
                mv = qcdb2;
            }
            if (js == 2) {
                maxnum++;
            }
        }
        mv = 100000;
        num = 0;
        maxnum = 0;
        js = 0;
        // Mirror pass for troughs, starting above any level; the same values give 10|1 and 15|4.
        for (int i = 0; i < frelength; i++) {
            qcdb2 = Integer.valueOf(musicListdb.get(i).toString());
            if (mv > qcdb2) {
                mv = qcdb2;
                js = 0;
            }
            if (mv < qcdb2) {
                if (js == 0) {
                    num++;
                    dbv_low.add(mv + "|" + i);
                }
                js++;
                mv = qcdb2;
            }
            if (js == 2) {
                maxnum++;
            }
        }
        int sizelow = dbv_low.size();
        int sizehigh = dbv_high.size();
        int length;
        if (sizehigh > sizelow) {
            length = sizelow;
        } else {
            length = sizehigh;
        }
        double x1 = 0;
        double x2 = 0;
        boolean flag1 = true;
        // Pairs the jj-th peak with the jj-th trough, up to the shorter list. With a limit of 0.5,
        // 30|2 and 10|1 differ by 20, so 30 and 10 are added and the index gap of 1 becomes the
        // tempo input.
        for (int jj = 0; jj < length; jj++) {
            if (flag1) {
                // Splits on \\| because | is a regex metacharacter; [0] is the value and [1] the
                // index.
                x1 = new Double(dbv_high.get(jj).toString().split("\\|")[0]);
                x2 = new Double(dbv_low.get(jj).toString().split("\\|")[0]);
            }
            if (!flag1) {
                x2 = new Double(dbv_low.get(jj).toString().split("\\|")[0]);
            }
            if (x1 - x2 > limit) {
                double xx1 = new Double(dbv_high.get(jj).toString().split("\\|")[1]);
                double xx2 = new Double(dbv_low.get(jj).toString().split("\\|")[1]);
                mMusic.addMp3St((int) x1);
                mMusic.addMp3St((int) x2);
                int music_speed = (int) Math.abs(xx2 - xx1);
                // An index gap of 4 gives 60 / (4 × 0.0952381) = 157.5, truncated to 157.
                music_speed = (int) (60 / (music_speed * 0.09523809523809523));
                mMusic.addMp3Jz(music_speed);
                flag1 = true;
            } else if (x1 > x2 && jj < dbv_low.size() - 1) {
                flag1 = false;
                jj++;
            } else {
                flag1 = true;
            }
        }
    }

    /**
     * Runs the same peak/trough pairing as dealnewdb_level1 on musicfre2, storing values through
     * addMp3Hz and tempo through addMp3Sp.
     */
    public void dealnewfrev_level1() {
        //噪声处理

        dealnoise(musicfre2);
        ArrayList<Object> dbv_high = new ArrayList<Object>();
        ArrayList<Object> dbv_low = new ArrayList<Object>();
        int frelength = musicfre2.size() - 2;
        double maxvalue = findmax(musicfre2);
        double minvalue = findmin(musicfre2);
        double limit = (maxvalue - minvalue) / 48.0;
        limit = changep2(limit);
        int mv = 0;
        int js = 0;
        int num = 0;
        int qcdb2 = 0;
        int maxnum = 0;
        for (int i = 0; i < frelength; i++) {
            // Scales each value before comparing: 70 becomes 70 × 44100 / 2048 / 2 ≈ 753.66,
            // truncated to 753.
            qcdb2 = (int) (Double.valueOf(musicfre2.get(i).toString()) * 44100 / 2048 / 2.0);
            if (mv < qcdb2) {
                mv = qcdb2;
                js = 0;
            }
            if (mv > qcdb2) {
                if (js == 0) {
                    num++;
                    dbv_high.add(mv + "|" + i);
                }
                js++;
                mv = qcdb2;
            }
            if (js == 2) {
                maxnum++;
            }
        }
        mv = 100000;
        num = 0;
        maxnum = 0;
        js = 0;
        for (int i = 0; i < frelength; i++) {
            qcdb2 = (int) (Double.valueOf(musicfre2.get(i).toString()) * 44100 / 2048 / 2.0);
            if (mv > qcdb2) {
                mv = qcdb2;
                js = 0;
            }
            if (mv < qcdb2) {
                if (js == 0) {
                    num++;
                    dbv_low.add(mv + "|" + i);
                }
                js++;
                mv = qcdb2;
            }
            if (js == 2) {
                maxnum++;
            }
        }
        int sizelow = dbv_low.size();
        int sizehigh = dbv_high.size();
        int length;
        if (sizehigh > sizelow) {
            length = sizelow;
        } else {
            length = sizehigh;
        }
        double x1 = 0;
        double x2 = 0;
        boolean flag1 = true;
        for (int jj = 0; jj < length; jj++) {
            if (flag1) {
                x1 = new Double(dbv_high.get(jj).toString().split("\\|")[0]);
                x2 = new Double(dbv_low.get(jj).toString().split("\\|")[0]);
            }
            if (!flag1) {
                x2 = new Double(dbv_low.get(jj).toString().split("\\|")[0]);
            }
            if (x1 - x2 > limit) {
                double xx1 = new Double(dbv_high.get(jj).toString().split("\\|")[1]);
                double xx2 = new Double(dbv_low.get(jj).toString().split("\\|")[1]);
                mMusic.addMp3Hz(x1);
                mMusic.addMp3Hz(x2);
                int music_speed = (int) Math.abs(xx2 - xx1);
                music_speed = (int) (60 / (music_speed * 0.09523809523809523));
                mMusic.addMp3Sp(music_speed);
                flag1 = true;
            } else if (x1 > x2 && jj < dbv_low.size() - 1) {
                flag1 = false;
                jj++;
            } else {
                flag1 = true;
            }
        }
    }

    /**
     * Copies samplerate into fs and halves samplerate; run calls it on every run, so a second run
     * halves it again.
     */
    private void initAudioPlayer() {
        fs = samplerate;
        samplerate = samplerate / 2;
    }

    /**
     * Returns the text after the last '/': "a/b.mp3" gives "b.mp3", and "a/" gives an empty string
     * because the block after the empty length test always returns. With no '/', or only one at
     * index 0, a name made of the current millis plus ".X" is returned.
     */
    public static String getFileNameFromUrl(String url) {
        // 通过 ‘/’ 判断文件名
        String name = new Long(System.currentTimeMillis()).toString() + ".X";
        int index = url.lastIndexOf("/");
        if (index > 0) {
            name = url.substring(index + 1);
            if (name.trim().length() > 0) {
            }
            {
                return name;
            }
        }
        return name;
    }

    /**
     * Scales preframe in place and returns the same array; the window is rebuilt on each call and
     * indexed from 1, so element j gets factor j + 1. That puts about 0.08 at both ends and 1.0 at
     * j = 1023.
     */
    private double[] doWindowing(double[] preframe) {
        hammingWindow = new double[smaplelen + 1];
        for (int i = 1; i <= smaplelen; ++i) {
            hammingWindow[i] = 0.54 - 0.46 * Math.cos(2 * Math.PI * i / smaplelen);
        }
        for (int j = 0; j < smaplelen; ++j) {
            preframe[j] *= hammingWindow[j + 1];
        }
        return preframe;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        long mytime = 0;
        db = -90;
        iscoding = true;

        new MFCC(13, 44100.0, 40, 2048, true, 2048, true);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filename);
            Decoder decoder = new Decoder();
            Bitstream bitStream = new Bitstream(fis);
            initAudioPlayer();
            iscoding = true;
            // Replaced by the decoder's buffer on each frame; the sample loop and the silence
            // probes expect it to hold at least 2304 entries.
            audioBuffer = new short[2304];
            db = -90;
            while (iscoding) {
                Header frameHeader = bitStream.readFrame();
                if (frameHeader == null) {
                    // At end of stream audioBuffer still holds the previous frame, so the loop
                    // ends without processing it again.
                    iscoding = false;
                    break;
                } else {
                    audioBuffer = ((SampleBuffer) decoder.decodeFrame(frameHeader, bitStream)).getBuffer();
                }
                // mytime marks the first frame for the timing print.
                if (timema == 0) {
                    mytime = System.currentTimeMillis();
                }
                timema++;
                // Reads every second entry; for interleaved two-channel output that is a single
                // channel.
                for (int il = 0; il < 2304; il = il + 2) {
                    // 振幅超过3000时开始采样
                    if (leg > 0 && 3000 < Math.abs(audioBuffer[il])) {
                        startl = true;
                    }

                    if (startl || isSampling == true) {

                        // 采样到2048个点
                        if (nam < 2048) {
                            // xd存原始采样，drbing存归一化后的值
                            xd[nam] = audioBuffer[il];
                            // Normalised to about -1..1 for the FFT.
                            drbing[nam] = (audioBuffer[il] / 32767.0);
                        }
                        // 采样
                        if (nam == 2048) {
                            // A full block is windowed, measured and transformed in this order:
                            // dbjs reads the raw xd, and getfre needs the windowed drbing.
                            drbing = doWindowing(drbing);
                            dbjs();
                            getfre();
                            // 恢复到原始位置
                            nam = 0;
                            // 然后依然把当前字节压入
                            xd[nam] = audioBuffer[il];
                            // The sample that completed the count becomes index 0 of the next
                            // block, so blocks do not overlap and no sample is dropped.
                            drbing[nam] = (audioBuffer[il] / 32767.0);
                        }
                        nam++;
                        // isSampling keeps sampling on once started, just as startl does.
                        isSampling = true;
                    }
                }
                leg++;
                // Stops when six probe positions are all zero after more than 1001 frames (treated
                // as trailing silence); the end of the stream leaves the loop above.
                if ((audioBuffer[10] == 0
                        && audioBuffer[100] == 0
                        && audioBuffer[500] == 0
                        && audioBuffer[800] == 0
                        && audioBuffer[1000] == 0
                        && audioBuffer[2000] == 0
                        && timema > 1001) || !iscoding) {
                    System.out.println("the final is :" + (System.currentTimeMillis() - mytime));
                    iscoding = false;
                }
                // Releases the current frame before the next readFrame.
                bitStream.closeFrame();
            }
            // Reached only if no exception left the loop; otherwise the catch prints the exception
            // and neither results nor a callback are produced.
            accessdbserver();

            long end = System.currentTimeMillis();
            // 显示一首歌的处理时间
            HandlerToastUI.getDebugHandlerToastUI(mMusic.getName() + " 时间 : " + ((end - start) / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns a new array holding A followed by B.
     */
    double[] concatArrays(double[] A, double[] B) {
        int aLen = A.length;
        int bLen = B.length;
        double[] C = new double[aLen + bLen];
        //复制A
        System.arraycopy(A, 0, C, 0, aLen);
        //复制B
        System.arraycopy(B, 0, C, aLen, bLen);
        return C;
    }

    /***
     * 回调处理
     */
    public void accessdbserver() {
        // Both pairing passes fill the Music lists before the get_avg_* calls, and the callback
        // comes last, on the thread running run.
        dealnewdb_level1();
        dealnewfrev_level1();
        getMp3Info();
        mMusic.get_avg_sp();
        mMusic.get_avg_hz();
        mMusic.get_avg_st();

        mMusic.get_avg_jz();
        if (mMusicProcessSuccess != null) {
            mMusicProcessSuccess.onMusicProcessSuccess(mMusic);
        }
    }

    /**
     * 获取歌曲基本信息
     */
    private void getMp3Info() {
        // An IOException from MP3Info is printed and leaves mMusic's tag fields unchanged;
        // accessdbserver still fires the callback afterwards.
        try {
            MP3Info mp3Info = new MP3Info(filename);
            Music tmpMusic = mp3Info.getMp3Info();
            mMusic.setAlbum(tmpMusic.getAlbum());
            mMusic.setComposer(tmpMusic.getComposer());
            mMusic.setGenre(tmpMusic.getGenre());
            // An empty singer is replaced by a fixed placeholder before copying.
            if (TextUtils.isEmpty(tmpMusic.getSinger()))
                tmpMusic.setSinger("演唱者");
            mMusic.setSinger(tmpMusic.getSinger());
            mMusic.setName(tmpMusic.getName());
            mMusic.setFormat(tmpMusic.getFormat());
            mMusic.setMp3Time(tmpMusic.getMp3Time());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ds[0] is read.
     */
    public void informationch(double[]... ds) {
        int icount = 0;
        int[] sjz = new int[3];
        waveling++;
        int newfre = 0;
        double aver = 0;
        int x = 0;
        // Sums magnitudes at indices 5 to 239 (235 values); the threshold set next is three times
        // their mean.
        for (int i = 5; i < freup; i++) {
            aver += Math.abs(ds[0][i]);
        }
        lib++;
        aver = aver / (freup - 5) * 3;
        // Since i only grows, sjz[0] ends as the first index above the threshold and sjz[2] as the
        // last; if none is above it, both stay 0 and fre2 is 0.
        for (int i = 5; i < freup; i++) {
            if (aver < Math.abs(ds[0][i])) {
                if (icount == 0) {
                    sjz[0] = i;
                }
                if (i > sjz[2]) {
                    sjz[2] = i;
                }
                icount++;
            }
            // At the last index the block's results are stored, so each list gains one entry per
            // block. Indices 30 and 90 give fre2 = 70.0, stored with the frameDb from the
            // preceding dbjs.
            if (i == freup - 1) {
                fremax = sjz[2];
                x = getfreabs(sjz[2], sjz[0]);
                fre2 = getfreabs2(sjz[2], sjz[0]);
                fredbcc = x;
                musicListdb.add(frameDb);
                musicfre2.add(fre2);
                frameCount++;
                mainfre = newfre;
            }

        }

    }

    /**
     * Called once at the end of accessdbserver with the filled Music, on the thread that ran run.
     */
    public interface MusicProcessSuccess {
        void onMusicProcessSuccess(Music music);
    }
}

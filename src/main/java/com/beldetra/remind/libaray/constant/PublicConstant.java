/*
 * Holds shared string constants for messages between the two sides of the app. Path constants are
 * built from one common prefix. Key constants are bare names for fields inside a message and take
 * no prefix. The paths are grouped by feature: music data and playback commands, heart-rate data
 * and test control, emotion results, starting the service, errors, and the download list.
 */
package com.beldetra.remind.libaray.constant;

public class PublicConstant {

    /**
     * A full intent action string, not built from the prefix.
     */
    public static final String ACTION_MOBVOI_BIND_LISTENER = "com.mobvoi.android.wearable.BIND_LISTENER";

    /**
     * Private, so callers only ever see the finished paths, each starting with "/".
     */
    private static final String APP_TRANSFER_PREFIX = "/com_beldetra_music_";

    /**
     * Resolves to "/com_beldetra_music_music_data_path".
     */
    public static final String MUSIC_DATA_PATH = APP_TRANSFER_PREFIX + "music_data_path";
    /**
     * Keys carry no prefix.
     */
    public static final String MUSIC_DATA_TRAN_KEY = "music_data_tran_key";

    public static final String MUSIC_DATA_BACK_TEST = APP_TRANSFER_PREFIX + "music_data_back_test";

    public static final String MUSIC_UI_GET_PATH = APP_TRANSFER_PREFIX + "music_ui_get_path";
    /**
     * Each playback command uses its own path, so only the path tells the commands apart.
     */
    public static final String MUSIC_PLAY_PATH = APP_TRANSFER_PREFIX + "music_play_path";
    public static final String MUSIC_PAUSE_PATH = APP_TRANSFER_PREFIX + "music_pause_path";
    public static final String MUSIC_PREVIOUS_PATH = APP_TRANSFER_PREFIX + "music_previous_path";
    public static final String MUSIC_NEXT_PATH = APP_TRANSFER_PREFIX + "music_next_path";

    public static final String HEART_RATE_DATA_PATH = APP_TRANSFER_PREFIX + "heart_rate_data_path";
    public static final String HEART_RATE_ARRAY_KEY = "heart_rate_array_key";

    /**
     * Start and stop use separate paths.
     */
    public static final String HEART_RATE_TEST_START_PATH = APP_TRANSFER_PREFIX + "heart_rate_test_start_path";
    public static final String HEART_RATE_TEST_STOP_PATH = APP_TRANSFER_PREFIX + "heart_rate_test_stop_path";

    public static final String HEART_RATE_EMO_RESULT_PATH = APP_TRANSFER_PREFIX + "heart_rate_emo_result_path";
    public static final String HEART_RATE_EMO_RESULT_KEY = "heart_rate_emo_result_key";

    public static final String START_HEART_RATE_SERVICE_PATH = APP_TRANSFER_PREFIX + "start_heart_rate_service_path";

    public static final String ERROR_PATH = APP_TRANSFER_PREFIX + "error_path";
    public static final String ERROR_KEY = "error_key";
    /**
     * This key has no path of its own in this class.
     */
    public static final String EMORESULT_KEY = "emoresult_key";

    /**
     * The last path built from the shared prefix.
     */
    public static final String DOWNLOAD_MUSIC_LIST_PATH = APP_TRANSFER_PREFIX + "download_music_list_path";
}

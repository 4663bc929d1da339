package com.beldetra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldetra.music.base.util.AnimHelper;
import com.beldetra.music.modules.home.HomeActivity;
import com.beldetra.music.modules.init.InitActivity;
import com.beldetra.music.modules.main.EmotionDetailActivity;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.modules.more.AboutActivity;
import com.beldetra.music.modules.more.GenreActivity;
import com.beldetra.music.modules.more.InstructionActivity;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.utils.ConfigManager;
import com.beldetra.remind.libaray.utils.SerializableObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone screens that need no server: start, genre choice, about, instructions, emotion
 * detail, and a mood picked in Home's grid.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {

    /**
     * Intent for the given activity with the "intentFrom" extra, which the tests use to tell a
     * screen which flow opened it, such as GenreActivity.INTENT_FROM_MAIN or
     * HomeActivity.INTENT_FROM_INIT.
     */
    private static Intent screen(Class<?> type, int intentFrom) {
        return new Intent(PhoneRun.app(), type).putExtra("intentFrom", intentFrom);
    }

    /**
     * Both launches run in the same application, so the second launch sees whatever the first one
     * left behind and opens Home instead of the welcome flow.
     */
    @Test
    public void firstLaunchOpensWelcomeAndLaterLaunchOpensHome() {
        PhoneRun.launch(InitActivity.class);
        // The start screen picks its next screen after some delay, so a second of simulated time
        // passes before the started intent is read.
        PhoneRun.idle(1000);
        Intent first = PhoneRun.nextActivityIntent();
        assertEquals(GenreActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(GenreActivity.INTENT_FROM_INIT, first.getIntExtra("intentFrom", -1));
        // Opening that intent must show the welcome pager, the first page of the welcome flow.
        assertTrue(PhoneRun.open(first).findViewById(R.id.welcome_viewpager).isShown());

        PhoneRun.launch(InitActivity.class);
        PhoneRun.idle(1000);
        Intent later = PhoneRun.nextActivityIntent();
        assertEquals(HomeActivity.class.getName(), later.getComponent().getClassName());
        assertEquals(HomeActivity.INTENT_FROM_INIT, later.getIntExtra("intentFrom", -1));
    }

    /**
     * Builds a fresh cell for the position, with no view to reuse, so it shows the adapter's
     * current state, and checks which drawable resource its background was created from.
     */
    private static boolean selected(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.activity_genre_item_selector_selected;
    }

    @Test
    public void genreChoiceIsStoredAndShownAgain() {
        GenreActivity genre = PhoneRun.open(screen(GenreActivity.class, GenreActivity.INTENT_FROM_MAIN));
        GridView grid = (GridView) genre.findViewById(R.id.activity_genre_gv);
        // Positions 0 and 2 are tapped. Genres are stored counting from 1, so position p becomes p
        // + 1: 0 gives 1 and 2 gives 3, which makes the expected "1,3".
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(2, null, grid).performClick();
        // The choice is expected in the config only after back is pressed, so the assertion must
        // follow this call.
        genre.onBackPressed();
        assertEquals("1,3", ConfigManager.getInstance(genre).loadString("config_genre"));

        // A new instance reads the stored "1,3" back and must mark positions 0 and 2 as selected,
        // and leave 1 unselected.
        GenreActivity again = PhoneRun.open(screen(GenreActivity.class, GenreActivity.INTENT_FROM_MAIN));
        GridView againGrid = (GridView) again.findViewById(R.id.activity_genre_gv);
        assertTrue(selected(againGrid, 0));
        assertTrue(!selected(againGrid, 1));
        assertTrue(selected(againGrid, 2));
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = PhoneRun.open(new Intent(PhoneRun.app(), AboutActivity.class));
        assertEquals("V1.0.4", ((TextView) about.findViewById(R.id.activity_about_version)).getText().toString());
    }

    /**
     * Each fade changes only the window of the activity it is given: the first window stays at its
     * fade-in value after the second window fades out.
     */
    @Test
    public void windowFadeEndsAtItsValueOnTheScreenItRunsOn() {
        AboutActivity first = PhoneRun.open(new Intent(PhoneRun.app(), AboutActivity.class));
        AnimHelper.fadeInAnim(first, 200, 0.5f);
        // One second of simulated time is far longer than the 200 ms animation, so the alpha read
        // below is its final value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.5f, first.getWindow().getAttributes().alpha, 0f);
        AboutActivity second = PhoneRun.open(new Intent(PhoneRun.app(), AboutActivity.class));
        AnimHelper.fadeOutAnim(second, 200, 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, second.getWindow().getAttributes().alpha, 0f);
        assertEquals(0.5f, first.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void instructionsShowTenRows() {
        InstructionActivity instruction = PhoneRun.open(new Intent(PhoneRun.app(), InstructionActivity.class));
        String[] texts = instruction.getResources().getStringArray(R.array.instruction);
        // Three sample rows, the first, fifth and tenth; each row id pairs with the array entry at
        // its row number minus one (0, 4 and 9).
        int[] rows = {R.id.instruction_item_one, R.id.instruction_item_five, R.id.instruction_item_ten};
        int[] entries = {0, 4, 9};
        for (int i = 0; i < rows.length; i++) {
            LinearLayout row = (LinearLayout) instruction.findViewById(rows[i]);
            assertEquals(texts[entries[i]], ((TextView) row.findViewById(R.id.instruction_item_text)).getText().toString());
            assertTrue(((ImageView) row.findViewById(R.id.instruction_item_icon)).getDrawable() != null);
        }
        assertEquals(10, texts.length);
    }

    @Test
    public void emotionDetailShowsTheStoredResultAndClosesWithoutOne() {
        // Nothing is stored under "emoresult_key" in this fresh application, so the screen is
        // expected to finish straight away.
        EmotionDetailActivity empty = PhoneRun.open(new Intent(PhoneRun.app(), EmotionDetailActivity.class));
        assertTrue(empty.isFinishing());

        EmoResult result = new EmoResult();
        result.setRc_main("Y");
        // Stored under the same key that the detail screen reads; only the main mood code "Y" is
        // set, which decides both the label text and the mipmap.
        SerializableObject.saveObject(PhoneRun.app(), result, "emoresult_key");
        EmotionDetailActivity detail = PhoneRun.open(new Intent(PhoneRun.app(), EmotionDetailActivity.class));
        assertTrue(!detail.isFinishing());
        assertEquals("[忧郁]", ((TextView) detail.findViewById(R.id.activity_emotion_detail_text)).getText().toString());
        ImageView emo = (ImageView) detail.findViewById(R.id.activity_emotion_detail_emo);
        assertEquals(R.mipmap.y, shadowOf(emo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void moodPickedInHomeIsStoredAndOpensTheMainScreen() {
        // The services must exist before the pick, because picking a mood uses them.
        PhoneRun.startServices();
        HomeActivity home = PhoneRun.open(screen(HomeActivity.class, HomeActivity.INTENT_FROM_INIT));
        home.findViewById(R.id.activity_home_emotion).performClick();
        PopupWindow popup = shadowOf(PhoneRun.app()).getLatestPopupWindow();
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.home_emotion_gv);
        // The grid holds seven moods; position 3 maps to mood code "Y", which must reach both the
        // started intent and the stored result.
        assertEquals(7, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);

        Intent main = PhoneRun.nextActivityIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Y", main.getStringExtra("rc_main"));
        EmoResult stored = (EmoResult) SerializableObject.readObject(home, "emoresult_key");
        assertEquals("Y", stored.getRc_main());
        // Picking a mood also stamps the stored result with a server time.
        assertNotEquals(null, stored.getServertime());
        assertEquals(EmoMusicApplication.PlayMusicType.EMO_SELECT, ((EmoMusicApplication) PhoneRun.app()).getPlayMusicType());
        assertTrue(home.isFinishing());
        // Home finishes and asks for exactly one screen: after the main screen's intent is taken,
        // the queue is empty.
        assertNull(PhoneRun.nextActivityIntent());
    }

    @Test
    public void moodPickedInHomeOverTheMainScreenReplacesItsTask() {
        PhoneRun.startServices();
        HomeActivity home = PhoneRun.open(screen(HomeActivity.class, HomeActivity.INTENT_FROM_MAIN));
        home.findViewById(R.id.activity_home_emotion).performClick();
        GridView grid = (GridView) shadowOf(PhoneRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.home_emotion_gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Only the two task flags are masked out, so any other flags on the intent do not affect
        // the comparison.
        assertEquals(flags, PhoneRun.nextActivityIntent().getFlags() & flags);
    }
}

/*
 * Fills the ten rows of the instruction screen, where each row is an identical layout, pairing
 * entry n of the instruction string array with icon n of a fixed drawable list. Each row is found
 * by its own id, and its text and icon are found through the child ids shared by every row. The
 * screen closes through the back button or a rightward swipe of more than 20 pixels, with a fade
 * and left-to-right exit.
 */
package com.beldetra.music.modules.more;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetra.music.R;
import com.beldetra.music.base.baseactivity.BaseActivity;

public class InstructionActivity extends BaseActivity
{
    /**
     * X of the last ACTION_DOWN in pixels; onTouchEvent measures the ACTION_UP position from it.
     */
    private float mStartX = 0;
    /**
     * Minimum rightward travel in pixels that counts as a back swipe.
     */
    private final float mDX = 20f;

    @Override
    public void initViews()
    {
        setRootViewPaddingTop(findViewById(R.id.activity_instruction_layout));

        // The string array must hold at least ten entries; with fewer, one of the array[n] reads
        // below throws ArrayIndexOutOfBoundsException.
        String[] array = getResources().getStringArray(R.array.instruction);
        // The icon order must line up with the string order, since index n here is paired with
        // array[n].
        int[] imageResId =
        {
            R.drawable.instruction_item_one_icon,
            R.drawable.instruction_item_two_icon,
            R.drawable.instruction_item_three_icon,
            R.drawable.instruction_item_four_icon,
            R.drawable.instruction_item_five_icon,
            R.drawable.instruction_item_six_icon,
            R.drawable.instruction_item_seven_icon,
            R.drawable.instruction_item_eight_icon,
            R.drawable.instruction_item_nine_icon,
            R.drawable.instruction_item_ten_icon,
        };

        LinearLayout oneLayout = (LinearLayout) findViewById(R.id.instruction_item_one);
        // The child ids are the same in every row, so they are searched inside this row's layout;
        // a search from the activity root would find only one of the rows.
        TextView oneTv = (TextView) oneLayout.findViewById(R.id.instruction_item_text);
        oneTv.setText(array[0]);
        ImageView oneIv = (ImageView) oneLayout.findViewById(R.id.instruction_item_icon);
        oneIv.setImageResource(imageResId[0]);

        // The second row uses index 1 of both arrays; each following row advances the index by
        // one.
        LinearLayout twoLayout = (LinearLayout) findViewById(R.id.instruction_item_two);
        TextView twoTv = (TextView) twoLayout.findViewById(R.id.instruction_item_text);
        twoTv.setText(array[1]);
        ImageView twoIv = (ImageView) twoLayout.findViewById(R.id.instruction_item_icon);
        twoIv.setImageResource(imageResId[1]);

        LinearLayout threeLayout = (LinearLayout) findViewById(R.id.instruction_item_three);
        TextView threeTv = (TextView) threeLayout.findViewById(R.id.instruction_item_text);
        threeTv.setText(array[2]);
        ImageView threeIv = (ImageView) threeLayout.findViewById(R.id.instruction_item_icon);
        threeIv.setImageResource(imageResId[2]);

        LinearLayout fourLayout = (LinearLayout) findViewById(R.id.instruction_item_four);
        TextView fourTv = (TextView) fourLayout.findViewById(R.id.instruction_item_text);
        fourTv.setText(array[3]);
        ImageView fourIv = (ImageView) fourLayout.findViewById(R.id.instruction_item_icon);
        fourIv.setImageResource(imageResId[3]);

        LinearLayout fiveLayout = (LinearLayout) findViewById(R.id.instruction_item_five);
        TextView fiveTv = (TextView) fiveLayout.findViewById(R.id.instruction_item_text);
        fiveTv.setText(array[4]);
        ImageView fiveIv = (ImageView) fiveLayout.findViewById(R.id.instruction_item_icon);
        fiveIv.setImageResource(imageResId[4]);

        LinearLayout sixLayout = (LinearLayout) findViewById(R.id.instruction_item_six);
        TextView sixTv = (TextView) sixLayout.findViewById(R.id.instruction_item_text);
        sixTv.setText(array[5]);
        ImageView sixIv = (ImageView) sixLayout.findViewById(R.id.instruction_item_icon);
        sixIv.setImageResource(imageResId[5]);

        LinearLayout sevenLayout = (LinearLayout) findViewById(R.id.instruction_item_seven);
        TextView sevenTv = (TextView) sevenLayout.findViewById(R.id.instruction_item_text);
        sevenTv.setText(array[6]);
        ImageView sevenIv = (ImageView) sevenLayout.findViewById(R.id.instruction_item_icon);
        sevenIv.setImageResource(imageResId[6]);

        LinearLayout eightLayout = (LinearLayout) findViewById(R.id.instruction_item_eight);
        TextView eightTv = (TextView) eightLayout.findViewById(R.id.instruction_item_text);
        eightTv.setText(array[7]);
        ImageView eightIv = (ImageView) eightLayout.findViewById(R.id.instruction_item_icon);
        eightIv.setImageResource(imageResId[7]);

        LinearLayout nineLayout = (LinearLayout) findViewById(R.id.instruction_item_nine);
        TextView nineTv = (TextView) nineLayout.findViewById(R.id.instruction_item_text);
        nineTv.setText(array[8]);
        ImageView nineIv = (ImageView) nineLayout.findViewById(R.id.instruction_item_icon);
        nineIv.setImageResource(imageResId[8]);

        // The tenth row uses index 9, the last slot of the icon list.
        LinearLayout tenLayout = (LinearLayout) findViewById(R.id.instruction_item_ten);
        TextView tenTv = (TextView) tenLayout.findViewById(R.id.instruction_item_text);
        tenTv.setText(array[9]);
        ImageView tenIv = (ImageView) tenLayout.findViewById(R.id.instruction_item_icon);
        tenIv.setImageResource(imageResId[9]);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_instruction_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public int getContentViewLayoutId()
    {
        return R.layout.activity_instruction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean consumed = false;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                // Down at x=40 and up at x=70 gives 30 and closes the screen; a move of exactly
                // 20, or any leftward move, does not.
                if (endX - mStartX > mDX)
                    onBackPressed();
                break;
        }
        // Never marks the event consumed, even when it closes the screen.
        return consumed;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applied right after super.onBackPressed so this exit uses the fade and slide-right
        // animations instead of the default.
        overridePendingTransition(R.anim.alpha, R.anim.slid_left_to_right_exit);
    }
}

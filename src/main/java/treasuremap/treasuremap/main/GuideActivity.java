/*
 * Shows a three-page swipeable intro before the main screen. init decodes three bitmaps and gives
 * them to a pager adapter that builds one image page per position. A page listener highlights the
 * indicator line for the current page. On the last page the indicator row hides and the try button
 * appears. Tapping the button stores true under Constants.Show_Guide, starts MainActivity and
 * finishes this screen. The adapter and listener are inner classes that read the activity's
 * fields, so init must fill those fields before it sets the adapter.
 */
package treasuremap.treasuremap.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;

public class GuideActivity extends TreasureBaseActivity {
    private ViewPager guide_pager;
    /**
     * instantiateItem indexes this by pager position, so it needs one bitmap per page, matching
     * the 3 that getCount returns.
     */
    private Bitmap[] imgs = null;
    private LinearLayout line_layout;
    private ImageView line0, line1, line2;
    private TextView try_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        init();
    }

    public static Bitmap getBitmap(Context context, int vResId) {
        return BitmapFactory.decodeResource(context.getResources(), vResId);
    }

    private void init() {
        // All three images are decoded here and kept for the activity's life. Their order fixes
        // which image shows on pages 0, 1 and 2.
        imgs = new Bitmap[]{getBitmap(mActivity, R.mipmap.guide_0), getBitmap(mActivity, R.mipmap.guide_1), getBitmap(mActivity, R.mipmap.guide_2)};
        guide_pager = (ViewPager) findViewById(R.id.guide_pager);
        line_layout = (LinearLayout) findViewById(R.id.line_layout);
        line0 = (ImageView) findViewById(R.id.line0);
        line1 = (ImageView) findViewById(R.id.line1);
        line2 = (ImageView) findViewById(R.id.line2);
        try_btn = (TextView) findViewById(R.id.try_btn);

        final GuidePagerListener pageListener = new GuidePagerListener();
        guide_pager.setOnPageChangeListener(pageListener);
        guide_pager.setAdapter(new GuidePagerAdapter());
        guide_pager.setCurrentItem(0);
        // The pager does not call the listener for the page it starts on, so selection 0 is
        // applied by hand once the pager runs its queued work. This sets the first indicator red
        // and hides the try button.
        guide_pager.post(new Runnable() {
            @Override
            public void run() {
                pageListener.onPageSelected(0);
            }

        });

        try_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores true under Constants.Show_Guide, then opens MainActivity. finish drops
                // the guide, so Back from MainActivity does not return to it.
                TreasureApplication.getInstance().preferences.saveBoolean(Constants.Show_Guide, true);
                startActivity(new Intent(mActivity, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Builds pages on demand. Each inflated view is both the page and the key object the pager
     * tracks, which is why isViewFromObject compares by identity and destroyItem removes that same
     * object.
     */
    public class GuidePagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at three to match the imgs array and the three cases in onPageSelected. A
            // larger count would index past the end of imgs.
            return 3;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Inflated with no parent, so the addView below is the one place the page is attached
            // to the pager.
            View itemView = LayoutInflater.from(mActivity).inflate(R.layout.activity_guide_item, null);
            ImageView guide_img = (ImageView) itemView.findViewById(R.id.guide_img);
            guide_img.setImageBitmap(imgs[position]);
            ((ViewPager) container).addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private final class GuidePagerListener implements
            ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Pages 0 and 1 set their own indicator red and the other two plain. Page 2 hides the
            // whole indicator row instead and shows the button, so line2 is never set red here.
            switch (pos) {
                case 0:
                    line_layout.setVisibility(View.VISIBLE);
                    line0.setBackgroundDrawable(mActivity.getResources()
                            .getDrawable(R.drawable.guide_red));
                    line1.setBackgroundDrawable(mActivity.getResources()
                            .getDrawable(R.drawable.guide_line));
                    line2.setBackgroundDrawable(mActivity.getResources()
                            .getDrawable(R.drawable.guide_line));
                    try_btn.setVisibility(View.GONE);
                    break;
                case 1:
                    line_layout.setVisibility(View.VISIBLE);
                    line0.setBackgroundDrawable(mActivity.getResources()
                            .getDrawable(R.drawable.guide_line));
                    line1.setBackgroundDrawable(mActivity.getResources()
                            .getDrawable(R.drawable.guide_red));
                    line2.setBackgroundDrawable(mActivity.getResources()
                            .getDrawable(R.drawable.guide_line));
                    try_btn.setVisibility(View.GONE);
                    break;
                case 2:
                    line_layout.setVisibility(View.GONE);
                    try_btn.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }
}

/*
 * Shows another user's profile from values passed in the launching Intent. onCreate sets the
 * layout, binds the annotated fields, then fills them in prepareContent, which must come after
 * ButterKnife.bind or every field would still be null. Only nickname, job, constellation and
 * avatar are filled here; sex, age, signature, tags and income keep whatever the layout gives
 * them.
 */
package treasuremap.treasuremap.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apmem.tools.layouts.FlowLayout;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.TreasureBaseActivity;

public class OtherUserActivity extends TreasureBaseActivity {

    @Bind(R.id.other_user_info_avatar) CircleImageView other_user_info_avatar;
    @Bind(R.id.other_user_info_nickname) TextView other_user_info_nickname;
    @Bind(R.id.other_user_info_sex) ImageView other_user_info_sex;
    @Bind(R.id.other_user_info_age) TextView other_user_info_age;
    @Bind(R.id.other_user_info_constellation) TextView other_user_info_constellation;
    @Bind(R.id.other_user_info_signature) TextView other_user_info_signature;
    @Bind(R.id.other_user_info_tags_layout) FlowLayout other_user_info_tags_layout;
    @Bind(R.id.other_user_info_jobs) TextView other_user_info_jobs;
    @Bind(R.id.other_user_info_income) TextView other_user_info_income;

    /**
     * Bound to the back view; closing the activity returns to the screen that opened it.
     */
    @OnClick(R.id.other_user_back)void other_user_back() {
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user);
        ButterKnife.bind(this);
        prepareContent();
    }

    private void prepareContent() {
        getIntent().getStringExtra("user_id");
        String nickname = getIntent().getStringExtra("nickname");
        String job = getIntent().getStringExtra("job");
        String avatar = getIntent().getStringExtra("avatar");
        String xingzuo = getIntent().getStringExtra("xingzuo");
        // A missing extra gives null, and the empty-string concatenation turns it into the text
        // "null" instead of throwing.
        other_user_info_nickname.setText(""+nickname);
        other_user_info_jobs.setText(""+job);
        other_user_info_constellation.setText(""+xingzuo);

        // The avatar extra is the image URI; ImageLoader loads it asynchronously and sets it on
        // the circle view when ready.
        ImageLoader.getInstance().displayImage(avatar, other_user_info_avatar);
    }
}

/*
 * Connects ShareRewardActivity to its layout. bind finds the title, text and image views by id and
 * assigns them to the target's fields, then makes taps on the cancel, WeChat and friends-moment
 * views call share_cancel, share_to_wechat and share_to_friendsmoment. Every lookup is required,
 * so a layout missing one of these ids fails at bind time instead of leaving a null field. unbind
 * clears the three view fields and leaves the listeners in place.
 */
package treasuremap.treasuremap.rewards;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class ShareRewardActivity$$ViewBinder<T extends ShareRewardActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.share_hint_title, "field 'share_hint_title'");
      target.share_hint_title = finder.castView(view, R.id.share_hint_title, "field 'share_hint_title'");
      view = finder.findRequiredView(source, R.id.share_hint_text, "field 'share_hint_text'");
      target.share_hint_text = finder.castView(view, R.id.share_hint_text, "field 'share_hint_text'");
      view = finder.findRequiredView(source, R.id.share_hint_img, "field 'share_hint_img'");
      target.share_hint_img = finder.castView(view, R.id.share_hint_img, "field 'share_hint_img'");
      view = finder.findRequiredView(source, R.id.share_cancel, "method 'share_cancel'");
      // Debounced, so a rapid double tap on a share button is less likely to send two share
      // requests.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.share_cancel();
        }
      });
      view = finder.findRequiredView(source, R.id.share_to_wechat, "method 'share_to_wechat'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.share_to_wechat();
        }
      });
      view = finder.findRequiredView(source, R.id.share_to_friendsmoment, "method 'share_to_friendsmoment'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.share_to_friendsmoment();
        }
      });
    }

    @Override public void unbind(T target) {
      target.share_hint_title = null;
      target.share_hint_text = null;
      target.share_hint_img = null;
    }
  }

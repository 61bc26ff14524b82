/*
 * Connects SendRewardsActivity to its layout through ButterKnife. bind looks up the amount,
 * message and hint views by id and stores them in the target's fields, then makes taps on the
 * cancel and submit views call send_rewards_cancel and send_rewards_submit. Each lookup is
 * required, so a layout without one of these ids fails at bind time instead of leaving a null
 * field. unbind clears only the three view fields and leaves the click listeners on their views.
 */
package treasuremap.treasuremap.rewards;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class SendRewardsActivity$$ViewBinder<T extends SendRewardsActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.send_rewards_money, "field 'send_rewards_money'");
      target.send_rewards_money = finder.castView(view, R.id.send_rewards_money, "field 'send_rewards_money'");
      view = finder.findRequiredView(source, R.id.send_rewards_text, "field 'send_rewards_text'");
      target.send_rewards_text = finder.castView(view, R.id.send_rewards_text, "field 'send_rewards_text'");
      view = finder.findRequiredView(source, R.id.send_rewards_bottom_hint_text, "field 'send_rewards_bottom_hint_text'");
      target.send_rewards_bottom_hint_text = finder.castView(view, R.id.send_rewards_bottom_hint_text, "field 'send_rewards_bottom_hint_text'");
      view = finder.findRequiredView(source, R.id.send_rewards_cancel, "method 'send_rewards_cancel'");
      // Debounced, so a quick double tap on submit is less likely to start two reward requests.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.send_rewards_cancel();
        }
      });
      view = finder.findRequiredView(source, R.id.send_rewards_submit, "method 'send_rewards_submit'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.send_rewards_submit();
        }
      });
    }

    @Override public void unbind(T target) {
      target.send_rewards_money = null;
      target.send_rewards_text = null;
      target.send_rewards_bottom_hint_text = null;
    }
  }

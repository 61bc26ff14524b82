/*
 * ButterKnife binder for ApplyAbandonActivity. It stores the hint text view in the activity's
 * field and forwards a debounced click on the back view to abandoned_back. unbind clears the field
 * but leaves the listener in place.
 */
package treasuremap.treasuremap.rewards;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class ApplyAbandonActivity$$ViewBinder<T extends ApplyAbandonActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.abandoned_hint_text, "field 'abandoned_hint_text'");
    target.abandoned_hint_text = finder.castView(view, R.id.abandoned_hint_text, "field 'abandoned_hint_text'");
    view = finder.findRequiredView(source, R.id.abandoned_back, "method 'abandoned_back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.abandoned_back();
        }
      });
  }

  @Override public void unbind(T target) {
    target.abandoned_hint_text = null;
  }
}

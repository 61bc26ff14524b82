package treasuremap.treasuremap.production;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class ProductionActivity$$ViewBinder<T extends ProductionActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description if an id is absent from the inflated layout,
   * so every id used here must exist in it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.copyright_text, "field 'copyRightText'");
    target.copyRightText = finder.castView(view, R.id.copyright_text, "field 'copyRightText'");
    view = finder.findRequiredView(source, R.id.about_version_code, "field 'versionTv'");
    target.versionTv = finder.castView(view, R.id.about_version_code, "field 'versionTv'");
    view = finder.findRequiredView(source, R.id.production_back, "method 'production_back'");
    // DebouncingOnClickListener drops a click that arrives while an earlier click from any
    // debounced view is still being posted, so a double tap runs the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.production_back();
        }
      });
    view = finder.findRequiredView(source, R.id.production_unlike, "method 'production_unlike'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.production_unlike();
        }
      });
    view = finder.findRequiredView(source, R.id.production_problem, "method 'production_problem'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.production_problem();
        }
      });
    view = finder.findRequiredView(source, R.id.production_user_agreement, "method 'production_user_agreement'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.production_user_agreement();
        }
      });
    view = finder.findRequiredView(source, R.id.production_update_version, "method 'production_update_version'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.production_update_version();
        }
      });
  }

  /**
   * Only the field references are nulled here; the listeners set in bind are not removed.
   */
  @Override public void unbind(T target) {
    target.copyRightText = null;
    target.versionTv = null;
  }
}

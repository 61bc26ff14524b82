/*
 * Connects MyPayPasswordActivity's fields and click handlers to views in the root the finder
 * searches, implementing ButterKnife's ViewBinder so that ButterKnife.bind(this) in the activity's
 * onCreate can run it. For most ids, bind looks up a view and stores it in the matching target
 * field. For three ids it keeps no field and instead attaches a listener that calls the matching
 * activity method. unbind clears only the field references, so it belongs after bind and leaves
 * the click listeners on their views.
 */
package treasuremap.treasuremap.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import treasuremap.treasuremap.R;

public class MyPayPasswordActivity$$ViewBinder<T extends MyPayPasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder decides how source is searched. For an activity, that is its content view. The
   * quoted strings only describe each binding, so a missing id stops binding with an error that
   * names the field or method given there.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The six dots are assigned in order, point 1 to point 6, and the activity later gathers them
    // into an array in that same order.
    view = finder.findRequiredView(source, R.id.pay_psd_point_1, "field 'pay_psd_point_1'");
    target.pay_psd_point_1 = finder.castView(view, R.id.pay_psd_point_1, "field 'pay_psd_point_1'");
    view = finder.findRequiredView(source, R.id.pay_psd_point_2, "field 'pay_psd_point_2'");
    target.pay_psd_point_2 = finder.castView(view, R.id.pay_psd_point_2, "field 'pay_psd_point_2'");
    view = finder.findRequiredView(source, R.id.pay_psd_point_3, "field 'pay_psd_point_3'");
    target.pay_psd_point_3 = finder.castView(view, R.id.pay_psd_point_3, "field 'pay_psd_point_3'");
    view = finder.findRequiredView(source, R.id.pay_psd_point_4, "field 'pay_psd_point_4'");
    target.pay_psd_point_4 = finder.castView(view, R.id.pay_psd_point_4, "field 'pay_psd_point_4'");
    view = finder.findRequiredView(source, R.id.pay_psd_point_5, "field 'pay_psd_point_5'");
    target.pay_psd_point_5 = finder.castView(view, R.id.pay_psd_point_5, "field 'pay_psd_point_5'");
    view = finder.findRequiredView(source, R.id.pay_psd_point_6, "field 'pay_psd_point_6'");
    target.pay_psd_point_6 = finder.castView(view, R.id.pay_psd_point_6, "field 'pay_psd_point_6'");
    // The keypad container and its eleven keys (digits 0 to 9 plus a delete image) are bound only
    // as fields, because the activity attaches its own shared listener to them in initInputLayout
    // rather than through this binder.
    view = finder.findRequiredView(source, R.id.input_layout, "field 'input_layout'");
    target.input_layout = finder.castView(view, R.id.input_layout, "field 'input_layout'");
    view = finder.findRequiredView(source, R.id.input_0, "field 'input_0'");
    target.input_0 = finder.castView(view, R.id.input_0, "field 'input_0'");
    view = finder.findRequiredView(source, R.id.input_1, "field 'input_1'");
    target.input_1 = finder.castView(view, R.id.input_1, "field 'input_1'");
    view = finder.findRequiredView(source, R.id.input_2, "field 'input_2'");
    target.input_2 = finder.castView(view, R.id.input_2, "field 'input_2'");
    view = finder.findRequiredView(source, R.id.input_3, "field 'input_3'");
    target.input_3 = finder.castView(view, R.id.input_3, "field 'input_3'");
    view = finder.findRequiredView(source, R.id.input_4, "field 'input_4'");
    target.input_4 = finder.castView(view, R.id.input_4, "field 'input_4'");
    view = finder.findRequiredView(source, R.id.input_5, "field 'input_5'");
    target.input_5 = finder.castView(view, R.id.input_5, "field 'input_5'");
    view = finder.findRequiredView(source, R.id.input_6, "field 'input_6'");
    target.input_6 = finder.castView(view, R.id.input_6, "field 'input_6'");
    view = finder.findRequiredView(source, R.id.input_7, "field 'input_7'");
    target.input_7 = finder.castView(view, R.id.input_7, "field 'input_7'");
    view = finder.findRequiredView(source, R.id.input_8, "field 'input_8'");
    target.input_8 = finder.castView(view, R.id.input_8, "field 'input_8'");
    view = finder.findRequiredView(source, R.id.input_9, "field 'input_9'");
    target.input_9 = finder.castView(view, R.id.input_9, "field 'input_9'");
    view = finder.findRequiredView(source, R.id.input_back, "field 'input_back'");
    target.input_back = finder.castView(view, R.id.input_back, "field 'input_back'");
    // For these three ids the view variable is reused only to attach a listener. The lookup still
    // requires the view to exist in the layout.
    view = finder.findRequiredView(source, R.id.pay_psd_back, "method 'pay_psd_back'");
    // DebouncingOnClickListener forwards a tap to doClick and then drops further debounced taps
    // until the main thread runs the re-enable step it posts, so a quick double tap fires the
    // method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.pay_psd_back();
      }
    });
    view = finder.findRequiredView(source, R.id.pay_psd_forget, "method 'pay_psd_forget'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.pay_psd_forget();
      }
    });
    view = finder.findRequiredView(source, R.id.pay_psd_point_layout, "method 'pay_psd_point_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.pay_psd_point_layout();
      }
    });
  }

  /**
   * Nulls the eighteen field references so the activity no longer holds those views. The listeners
   * set in bind stay attached, and each anonymous listener still refers to the target.
   */
  @Override public void unbind(T target) {
    target.pay_psd_point_1 = null;
    target.pay_psd_point_2 = null;
    target.pay_psd_point_3 = null;
    target.pay_psd_point_4 = null;
    target.pay_psd_point_5 = null;
    target.pay_psd_point_6 = null;
    target.input_layout = null;
    target.input_0 = null;
    target.input_1 = null;
    target.input_2 = null;
    target.input_3 = null;
    target.input_4 = null;
    target.input_5 = null;
    target.input_6 = null;
    target.input_7 = null;
    target.input_8 = null;
    target.input_9 = null;
    target.input_back = null;
  }
}

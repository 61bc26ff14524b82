/*
 * Wires MainActivity's bound views. bind looks up each required view by id, casts it into the
 * matching field of the target, and attaches debounced click listeners that call the target's tab
 * methods. unbind clears those five fields. The message tab's click goes on
 * main_bottom_message_layout, its container, while the map and user tabs listen on their icons.
 * Each lookup passes a description naming the field or method, which the finder uses when it
 * reports a missing view.
 */
package treasuremap.treasuremap.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup. Each listener is set right after its lookup, before view is
    // reassigned.
    View view;
    view = (View) finder.findRequiredView(source, R.id.main_bottom_map, "field 'main_bottom_map' and method 'main_bottom_map'");
    target.main_bottom_map = (ImageView) finder.castView(view, R.id.main_bottom_map, "field 'main_bottom_map'");
    // A debouncing listener drops a click that follows another too closely, so a quick double tap
    // on a tab runs main_bottom_map once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.main_bottom_map();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.main_bottom_message, "field 'main_bottom_message'");
    target.main_bottom_message = (ImageView) finder.castView(view, R.id.main_bottom_message, "field 'main_bottom_message'");
    view = (View) finder.findRequiredView(source, R.id.main_bottom_user, "field 'main_bottom_user' and method 'main_bottom_user'");
    target.main_bottom_user = (ImageView) finder.castView(view, R.id.main_bottom_user, "field 'main_bottom_user'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.main_bottom_user();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.main_message_tips, "field 'main_message_tips'");
    target.main_message_tips = (TextView) finder.castView(view, R.id.main_message_tips, "field 'main_message_tips'");
    view = (View) finder.findRequiredView(source, R.id.main_bottom_layout, "field 'main_bottom_layout'");
    target.main_bottom_layout = (LinearLayout) finder.castView(view, R.id.main_bottom_layout, "field 'main_bottom_layout'");
    // Only a click method is bound to this id, so the tap target for messages is the whole layout
    // and not only the icon bound above.
    view = (View) finder.findRequiredView(source, R.id.main_bottom_message_layout, "method 'main_bottom_message'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.main_bottom_message();
      }
    });
  }

  /**
   * The listeners set in bind remain on the views. Only the field references are dropped.
   */
  @Override public void unbind(T target) {
    target.main_bottom_map = null;
    target.main_bottom_message = null;
    target.main_bottom_user = null;
    target.main_message_tips = null;
    target.main_bottom_layout = null;
  }
}

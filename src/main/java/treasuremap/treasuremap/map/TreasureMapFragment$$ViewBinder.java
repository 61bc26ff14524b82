/*
 * Connects the views of an inflated map layout to TreasureMapFragment's fields and click handlers.
 * bind looks up each view by resource id through the Finder, casts it into the matching field on
 * the target, and for clickable views installs a DebouncingOnClickListener that calls the target's
 * same-named no-argument method. unbind nulls every field that bind assigned. The description
 * strings given to the Finder name the field or method that needs each view, and the Finder uses
 * them when it reports a missing or mistyped view.
 */
package treasuremap.treasuremap.map;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class TreasureMapFragment$$ViewBinder<T extends treasuremap.treasuremap.map.TreasureMapFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout lacking one of these ids makes binding
   * fail at that id rather than leaving the field null. One local view is reused for every id.
   * Each listener is attached right after the cast, while view still refers to the widget just
   * bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_map_view, "field 'main_map_view'");
    target.main_map_view = finder.castView(view, R.id.main_map_view, "field 'main_map_view'");
    view = finder.findRequiredView(source, R.id.main_map_hint_layout, "field 'main_map_hint_layout'");
    target.main_map_hint_layout = finder.castView(view, R.id.main_map_hint_layout, "field 'main_map_hint_layout'");
    view = finder.findRequiredView(source, R.id.main_map_hint_pager, "field 'main_map_hint_pager'");
    target.main_map_hint_pager = finder.castView(view, R.id.main_map_hint_pager, "field 'main_map_hint_pager'");
    view = finder.findRequiredView(source, R.id.main_map_my_location, "field 'main_map_my_location' and method 'main_map_my_location'");
    target.main_map_my_location = finder.castView(view, R.id.main_map_my_location, "field 'main_map_my_location'");
    // The debouncing listener forwards a click to doClick and filters out rapid repeats, so one
    // tap calls the target once. The clicked view p0 is not passed on, because the target methods
    // take no arguments.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.main_map_my_location(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.main_map_my_location_send, "field 'main_map_my_location_send' and method 'main_map_my_location_send'");
    target.main_map_my_location_send = finder.castView(view, R.id.main_map_my_location_send, "field 'main_map_my_location_send'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.main_map_my_location_send(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.main_map_send_btn, "field 'main_map_send_btn' and method 'main_map_send_btn'");
    target.main_map_send_btn = finder.castView(view, R.id.main_map_send_btn, "field 'main_map_send_btn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.main_map_send_btn(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.map_send_layout, "field 'map_send_layout'");
    target.map_send_layout = finder.castView(view, R.id.map_send_layout, "field 'map_send_layout'");
    view = finder.findRequiredView(source, R.id.map_send_search_layout, "field 'map_send_search_layout' and method 'map_send_search_layout'");
    target.map_send_search_layout = finder.castView(view, R.id.map_send_search_layout, "field 'map_send_search_layout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.map_send_search_layout(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.map_send_location_text, "field 'map_send_location_text'");
    target.map_send_location_text = finder.castView(view, R.id.map_send_location_text, "field 'map_send_location_text'");
    view = finder.findRequiredView(source, R.id.map_send_price_edit, "field 'map_send_price_edit'");
    target.map_send_price_edit = finder.castView(view, R.id.map_send_price_edit, "field 'map_send_price_edit'");
    view = finder.findRequiredView(source, R.id.map_send_manifesto_edit, "field 'map_send_manifesto_edit'");
    target.map_send_manifesto_edit = finder.castView(view, R.id.map_send_manifesto_edit, "field 'map_send_manifesto_edit'");
    view = finder.findRequiredView(source, R.id.map_send_hint, "field 'map_send_hint'");
    target.map_send_hint = finder.castView(view, R.id.map_send_hint, "field 'map_send_hint'");
    view = finder.findRequiredView(source, R.id.map_send_pin, "field 'map_send_pin'");
    target.map_send_pin = finder.castView(view, R.id.map_send_pin, "field 'map_send_pin'");
    view = finder.findRequiredView(source, R.id.location_search_layout, "field 'location_search_layout'");
    target.location_search_layout = finder.castView(view, R.id.location_search_layout, "field 'location_search_layout'");
    view = finder.findRequiredView(source, R.id.location_search_edit, "field 'location_search_edit'");
    target.location_search_edit = finder.castView(view, R.id.location_search_edit, "field 'location_search_edit'");
    view = finder.findRequiredView(source, R.id.location_search_listview, "field 'location_search_listview'");
    target.location_search_listview = finder.castView(view, R.id.location_search_listview, "field 'location_search_listview'");
    // map_send_cancel, map_send_submit and location_search_cancel are looked up only so they can
    // take click listeners. No field receives them, which is why unbind has nothing to clear for
    // them.
    view = finder.findRequiredView(source, R.id.map_send_cancel, "method 'map_send_cancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.map_send_cancel(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.map_send_submit, "method 'map_send_submit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.map_send_submit(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.location_search_cancel, "method 'location_search_cancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.location_search_cancel(
          );
        }
      });
  }

  /**
   * Nulls the sixteen fields bind assigned, in the same order. Click listeners already set on the
   * views are not removed here.
   */
  @Override public void unbind(T target) {
    target.main_map_view = null;
    target.main_map_hint_layout = null;
    target.main_map_hint_pager = null;
    target.main_map_my_location = null;
    target.main_map_my_location_send = null;
    target.main_map_send_btn = null;
    target.map_send_layout = null;
    target.map_send_search_layout = null;
    target.map_send_location_text = null;
    target.map_send_price_edit = null;
    target.map_send_manifesto_edit = null;
    target.map_send_hint = null;
    target.map_send_pin = null;
    target.location_search_layout = null;
    target.location_search_edit = null;
    target.location_search_listview = null;
  }
}

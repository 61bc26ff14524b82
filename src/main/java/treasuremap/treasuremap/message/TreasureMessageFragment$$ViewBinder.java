/*
 * Wires the message fragment's views once its layout is inflated. It finds the list and search
 * field by id in the given source, casts them and stores them on the target. Search-button taps go
 * through a debouncing click listener to the target's search method.
 */
package treasuremap.treasuremap.message;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.message.view.MyListView;

public class TreasureMessageFragment$$ViewBinder<T extends TreasureMessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_list_view, "field 'message_list_view'");
    target.message_list_view = finder.castView(view, R.id.message_list_view, "field 'message_list_view'");
    view = finder.findRequiredView(source, R.id.message_search_edit, "field 'message_search_edit'");
    target.message_search_edit = finder.castView(view, R.id.message_search_edit, "field 'message_search_edit'");
    // The button is looked up but not stored on the target; only its listener keeps a reference to
    // target.
    view = finder.findRequiredView(source, R.id.message_search_btn, "method 'message_search_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.message_search_btn();
      }
    });
  }

  /**
   * Clears the two stored views; the click listener set in bind stays on the button view.
   */
  @Override public void unbind(T target) {
    target.message_list_view = null;
    target.message_search_edit = null;
  }
}

/*
 * Attaches the search screen's edit box, result list and empty-state text to the activity's fields
 * by id. It routes cancel-button clicks to search_cancel_btn, and unbind clears the three fields.
 * The edit box field is named message_search_edit, but its layout id is search_edit. The
 * description strings use the field name, so a failed lookup names the field.
 */
package treasuremap.treasuremap.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import treasuremap.treasuremap.R;

public class MessageSearchActivity$$ViewBinder<T extends treasuremap.treasuremap.message.MessageSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_edit, "field 'message_search_edit'");
    target.message_search_edit = finder.castView(view, R.id.search_edit, "field 'message_search_edit'");
    view = finder.findRequiredView(source, R.id.search_listview, "field 'search_listview'");
    target.search_listview = finder.castView(view, R.id.search_listview, "field 'search_listview'");
    view = finder.findRequiredView(source, R.id.search_empty_text, "field 'search_empty_text'");
    target.search_empty_text = finder.castView(view, R.id.search_empty_text, "field 'search_empty_text'");
    view = finder.findRequiredView(source, R.id.search_cancel_btn, "method 'search_cancel_btn'");
    // Debounced, so a quick double tap on cancel calls finish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.search_cancel_btn();
      }
    });
  }

  @Override public void unbind(T target) {
    target.message_search_edit = null;
    target.search_listview = null;
    target.search_empty_text = null;
  }
}

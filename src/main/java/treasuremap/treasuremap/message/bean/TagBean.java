package treasuremap.treasuremap.message.bean;

import android.view.View;
import android.widget.TextView;

/**
 * A tag shown on the profile screen: its whole view (to remove it) and its text view (to edit it).
 */
public class TagBean {
    private View view;
    private TextView textView;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }
}

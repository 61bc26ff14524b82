package treasuremap.treasuremap.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import treasuremap.treasuremap.R;

/**
 * A ListView with a pull-to-refresh header. The header is the list's first row (index 0), so the
 * data rows start at index 1. Pulling down from the top past the header's height and letting go
 * calls OnRefreshListener.onRefresh(); the owner calls onRefreshComplete() when its data is in.
 */
public class MyListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    /**
     * The header moves one pixel for every RATIO pixels the finger moves.
     */
    private static final int RATIO = 2;

    private View headerView;
    private ProgressBar progressBar;
    private TextView tipsText;
    private TextView timeText;
    private int headerHeight;

    private int state = DONE;
    /**
     * Set only while a pull started with the first row fully in view; other gestures scroll the
     * list as usual.
     */
    private boolean isRecording = false;
    private int startY;

    private OnRefreshListener refreshListener;

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerView = LayoutInflater.from(context).inflate(R.layout.view_list_refresh_header, this, false);
        progressBar = (ProgressBar) headerView.findViewById(R.id.list_refresh_progress);
        tipsText = (TextView) headerView.findViewById(R.id.list_refresh_tips);
        timeText = (TextView) headerView.findViewById(R.id.list_refresh_time);

        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // Hidden above the list until pulled.
        headerView.setPadding(0, -headerHeight, 0, 0);
        // Added before any adapter is set; not selectable, so taps on it reach no item listener.
        addHeaderView(headerView, null, false);
    }

    /**
     * Spelled with a lower-case "o", as the screens call it.
     */
    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Shows the refreshing header and asks the listener for new data, as a completed pull does.
     * It asks even while a refresh is showing, so a reply that never ended the last one (the
     * owner's error paths) cannot keep the list from refreshing.
     */
    public void autoRefresh() {
        setSelection(0);
        changeState(REFRESHING);
        onRefresh();
    }

    /**
     * Ends the refreshing state, hides the header and notes the time of this update.
     */
    public void onRefreshComplete() {
        timeText.setText(getContext().getString(R.string.list_refresh_time,
                new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date())));
        timeText.setVisibility(View.VISIBLE);
        changeState(DONE);
    }

    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getFirstVisiblePosition() == 0 && !isRecording) {
                    isRecording = true;
                    startY = (int) ev.getY();
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                int y = (int) ev.getY();
                if (!isRecording && getFirstVisiblePosition() == 0) {
                    isRecording = true;
                    startY = y;
                }
                if (isRecording && state != REFRESHING) {
                    int offset = (y - startY) / RATIO;
                    if (state == DONE && offset > 0) {
                        changeState(PULL_TO_REFRESH);
                    }
                    if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                        // Keeps the header row in view while it is being pulled.
                        setSelection(0);
                        if (offset <= 0) {
                            changeState(DONE);
                        } else {
                            changeState(offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                            headerView.setPadding(0, offset - headerHeight, 0, 0);
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_TO_REFRESH) {
                    changeState(DONE);
                } else if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    onRefresh();
                }
                isRecording = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void changeState(int newState) {
        state = newState;
        switch (newState) {
            case DONE:
                headerView.setPadding(0, -headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                tipsText.setText(R.string.list_refresh_pull);
                break;
            case PULL_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsText.setText(R.string.list_refresh_pull);
                break;
            case RELEASE_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsText.setText(R.string.list_refresh_release);
                break;
            case REFRESHING:
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.list_refresh_loading);
                break;
        }
    }
}

/*
 * Builds a vertical column from an inflated layout and acts as the click listener for both of its
 * buttons. Each click is forwarded to the single registered todaysViewButtonClickListener as
 * share() or history(); clicks before a listener is set do nothing.
 */
package net.sytador.common.qstyle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.sytador.common.R;

/**
 * The column of the right drawer with the share and history buttons.
 */
public class VerticalFlowMenuView extends LinearLayout implements View.OnClickListener {

    private Button mShareButton;
    private Button mHistoryButton;
    private todaysViewButtonClickListener mListener;

    public interface todaysViewButtonClickListener {
        void share();

        void history();
    }

    public VerticalFlowMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true puts the layout's views inside this LinearLayout, which
        // is why the findViewById lookups below must run after it.
        LayoutInflater.from(context).inflate(R.layout.qstyle_view_vetical_flow_menu, this, true);
        mShareButton = (Button) findViewById(R.id.btnShare);
        mHistoryButton = (Button) findViewById(R.id.btnHistory);
        mShareButton.setOnClickListener(this);
        mHistoryButton.setOnClickListener(this);
    }

    public void setOnTodaysViewButtonClickListener(todaysViewButtonClickListener listener) {
        mListener = listener;
    }

    /** Share is off on the HOME tab. */
    public void shareButtonActivate(boolean state) {
        mShareButton.setEnabled(state);
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        // The view is matched by reference against the two stored buttons; a click from any other
        // view is dropped.
        if (v == mShareButton) {
            mListener.share();
        } else if (v == mHistoryButton) {
            mListener.history();
        }
    }
}

/*
 * Row holder that sets the heading text of its itemView's title_text TextView from a string
 * resource id.
 */
package net.sytador.common.qstyle.main.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.sytador.common.R;

/**
 * Section heading row of the home feed.
 */
public class TitleViewHolder extends RecyclerView.ViewHolder {

    public TitleViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The TextView is looked up again on each call rather than cached.
     */
    public void setTitleText(int resId) {
        ((TextView) itemView.findViewById(R.id.title_text)).setText(resId);
    }
}

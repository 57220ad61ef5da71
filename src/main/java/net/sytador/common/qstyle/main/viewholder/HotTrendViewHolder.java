/*
 * Shows a list of hot-trend entries as an expanded grid inside one item of a recycler view. The
 * constructor finds the grid and attaches a single inner adapter once; bindData then swaps the
 * list and asks that adapter to redraw. The inner adapter reads the outer field mDataList
 * directly, so the list is shared by reference rather than handed over. Each cell loads its image
 * through the inherited displayImage, shows the keyword with a leading hash sign, and opens the
 * entry's URL through startWebActivity when tapped.
 */
package net.sytador.common.qstyle.main.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import net.sytador.common.R;
import net.sytador.common.camera.MainBaseRecyclerViewAdapter;
import net.sytador.common.jsonentity.common.HotTrendData;
import net.sytador.common.views.ExpandedGridView;

public class HotTrendViewHolder extends MainBaseRecyclerViewAdapter<ArrayList<HotTrendData>> {
    private ExpandedGridView mGridView;
    private ArrayList<HotTrendData> mDataList;

    private GridAdapter mAdapter;

    public HotTrendViewHolder(View itemView) {
        super(itemView);

        mGridView = (ExpandedGridView) itemView.findViewById(R.id.grid_view);
        // An empty StateListDrawable as the selector means a pressed or focused cell draws no
        // highlight.
        mGridView.setSelector(new StateListDrawable());
        mGridView.setExpanded(true);

        mAdapter = new GridAdapter();
        mGridView.setAdapter(mAdapter);

    }

    @Override
    public void bindData(ArrayList<HotTrendData> data) {
        // A null argument keeps the previous list, and the same list object is not reassigned.
        // Either way the grid is notified, so changes made inside a list already held still reach
        // the screen.
        if (data != null && mDataList != data) {
            mDataList = data;
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // There are zero cells until bindData has supplied a non-null list.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The item and its id are both just the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled. A cell is inflated, and its two child views cached in a
            // ViewHolder tag, only when convertView is null; otherwise the tag from the earlier
            // inflation is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_trend, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                holder.textView = (TextView) convertView.findViewById(R.id.title_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final HotTrendData itemData = mDataList.get(position);

            // A null entry leaves the recycled cell showing whatever its previous binding set.
            if (itemData != null) {

                // The options are built anew for each cell. The placeholder covers both loading
                // and an empty path, and RGB_565 stores two bytes per pixel with no alpha.
                final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.qsquare_loading_bg)
                        .showImageOnLoading(R.drawable.qsquare_loading_bg)
                        .resetViewBeforeLoading(false)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .displayer(new FadeInBitmapDisplayer(500))
                        .imageScaleType(ImageScaleType.EXACTLY) // careful when you use decode image options
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                String imgPath = itemData.getImgPath();
                displayImage(imgPath, holder.imageView, displayImageOptions);

                String title = itemData.getKeyword();
                // A keyword such as "summer" is displayed as "#summer".
                holder.textView.setText("#" + title);

                // The listener captures this position's itemData, so each rebind replaces it with
                // a listener for the new entry.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String nextUrl = itemData.getUrl();
                        startWebActivity(nextUrl);
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            public ImageView imageView;
            public TextView textView;
        }
    }
}

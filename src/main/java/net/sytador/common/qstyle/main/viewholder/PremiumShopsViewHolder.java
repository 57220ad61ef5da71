/*
 * Binds one premium shop to a recycler item: a header with name, description and visit count, a
 * wallpaper background, and a horizontal strip of the shop's goods followed by a final "more"
 * cell. bindData runs initItem only for a new data object. initItem picks text colours from
 * whether a wallpaper path exists, hands the goods list to the inner adapter, then loads the
 * wallpaper and switches to the dark style if loading fails or yields no bitmap. The inner adapter
 * shares its hasWallPaper flag with the "more" cell and reads mContentsData from the outer holder.
 * Taps on the header, the "more" cell and each goods cell open a URL through startWebActivity.
 */
package net.sytador.common.qstyle.main.viewholder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import net.sytador.common.R;
import net.sytador.common.camera.MainBaseRecyclerViewAdapter;
import net.sytador.common.jsonentity.common.PremiumShopData;
import net.sytador.common.utils.PriceUtils;
import net.sytador.common.utils.QMathUtils;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.utils.ThumbNailUtils;

public class PremiumShopsViewHolder extends MainBaseRecyclerViewAdapter<PremiumShopData> {
    private TextView mTitleTextView;
    private TextView mDescTextView;
    private TextView mCountTextView;
    private RecyclerView mRecyclerView;
    private ImageView mBackgroundImageView;
    private View mDimLayout;
    private ImageView mImgGradation;
    private RelativeLayout mTextLayout;

    /**
     * Holds the shop currently shown; bindData compares it by reference to skip rebuilding for the
     * same object.
     */
    private PremiumShopData mContentsData;

    private RecyclerViewAdapter mAdapter;

    public PremiumShopsViewHolder(View itemView) {
        super(itemView);

        mTitleTextView = (TextView) itemView.findViewById(R.id.title_text);
        mDescTextView = (TextView) itemView.findViewById(R.id.text_description);
        mCountTextView = (TextView) itemView.findViewById(R.id.follower_count_text);

        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        mBackgroundImageView = (ImageView) itemView.findViewById(R.id.background_image_view);
        mDimLayout = itemView.findViewById(R.id.dim_layout);
        mImgGradation = (ImageView) itemView.findViewById(R.id.img_gradation);
        mTextLayout = (RelativeLayout) itemView.findViewById(R.id.sub_text_layout);

        // Goods scroll sideways in a single row in normal left-to-right order, because
        // reverseLayout is false.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // Offsets apply only once the strip has an adapter. The first cell gets 15 dp of
                // left margin and every later cell 10 dp, so three goods plus the "more" cell give
                // gaps of 15, 10, 10 and 10 dp; no right margin is added.
                if (view != null && parent.getAdapter() != null) {
                    int pos = parent.getChildAdapterPosition(view);

                    if (pos == 0) {
                        outRect.left = QstyleUtils.dipToPx(getContext(), 15.0F);
                    } else {
                        outRect.left = QstyleUtils.dipToPx(getContext(), 10.0F);
                    }
                }
            }
        });

        mAdapter = new RecyclerViewAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void bindData(PremiumShopData data) {
        // For the same object the adapter is only notified. A new object runs the full initItem,
        // which also notifies through setStyle.
        if (data != null && mContentsData != data) {
            mContentsData = data;
            initItem();
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    private void initItem() {
        // The style is chosen before loading, from whether the wallpaper path is non-empty; the
        // listener below may later switch it to the dark style.
        initColorStyle( !TextUtils.isEmpty(mContentsData.getWallPaperImgPath()) );

        String shopName = mContentsData.getName();
        mTitleTextView.setText(shopName);

        String shopDesc = mContentsData.getDesc();
        mDescTextView.setText(shopDesc);

        String count = mContentsData.getVisitCount();
        // The count is shown only above 99. "150" is shown, while "99" or "42" leave the view
        // INVISIBLE, which keeps its space in the layout; the text is set in both cases.
        if(QMathUtils.parseInt(count) > 99) {
            mCountTextView.setVisibility(View.VISIBLE);
        } else
            mCountTextView.setVisibility(View.INVISIBLE);

        mCountTextView.setText(count);

        ArrayList<PremiumShopData.ShopMainItem> itemList = mContentsData.getShopMainItemList();
        // A null or empty item list leaves only the "more" cell.
        if (itemList != null && itemList.size() > 0) {
            if (mAdapter != null) {
                mAdapter.bindData(itemList);
            }
        } else if (mAdapter != null) {
            // Passing null instead of skipping the call drops the previous shop's goods, since the
            // adapter otherwise keeps its last list.
            mAdapter.bindData(null);
        }

        // Load results arrive in this listener; on success the bitmap is placed on the background
        // view by hand in onLoadingComplete.
        loadImage( mContentsData.getWallPaperImgPath(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the header falls back to dark text on white with no wallpaper or
                // gradient, and setStyle repaints the "more" cell to match.
                initColorStyle(false);
                mAdapter.setStyle(false);
                mImgGradation.setVisibility(View.GONE);
                mBackgroundImageView.setVisibility(View.GONE);
                mTextLayout.setBackgroundColor( Color.WHITE );
                mDimLayout.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completed load can still deliver a null bitmap, which takes the same fallback
                // as a failure.
                if( loadedImage != null) {
                    mBackgroundImageView.setImageBitmap(loadedImage);
                    mBackgroundImageView.setVisibility(View.VISIBLE);
                    mImgGradation.setVisibility(View.VISIBLE);
                    // With a loaded wallpaper the dim layer is black and the text area is fully
                    // transparent (alpha 00), so the image shows behind the white text.
                    mDimLayout.setBackgroundColor( Color.parseColor("#000000") );
                    mTextLayout.setBackgroundColor(Color.parseColor("#00ff0000"));
                } else {
                    initColorStyle(false);
                    mAdapter.setStyle(false);
                    mImgGradation.setVisibility(View.GONE);
                    mBackgroundImageView.setVisibility(View.GONE);
                    mDimLayout.setBackgroundColor( Color.WHITE );
                    mTextLayout.setBackgroundColor( Color.WHITE );
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // The listener reads mContentsData at click time, so after a rebind it opens the newer
        // shop's URL.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nextUrl = mContentsData.getUrl();
                startWebActivity(nextUrl);
            }
        });
    }

    /**
     * Picks the text colours and follower icon: the white variants when a wallpaper is expected,
     * and the #303030 dark variants otherwise.
     */
    private void initColorStyle (boolean hasBackImg) {
        if (hasBackImg) {
            mTitleTextView.setTextColor(Color.WHITE);
            mDescTextView.setTextColor(Color.WHITE);
            mCountTextView.setTextColor(Color.WHITE);

            mCountTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qsq_premi_icon_follower_w,0, 0, 0);
        } else {
            String color = "#303030";
            mTitleTextView.setTextColor(Color.parseColor(color));
            mDescTextView.setTextColor(Color.parseColor(color));
            mCountTextView.setTextColor(Color.parseColor(color));
            mCountTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qsq_premi_icon_follower_b, 0,0,0);

        }

        // The "more" cell is bound again with the flag.
        mAdapter.setStyle(hasBackImg);
    }

    /**
     * Adapter for the goods strip, with one cell per goods item plus a trailing "more" cell.
     * hasWallPaper holds the colour choice for that last cell. bindData here only stores the list,
     * so the outer bindData's notifyDataSetChanged after initItem is what refreshes the strip.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter {
        private ArrayList<PremiumShopData.ShopMainItem> dataList;
        private boolean hasWallPaper;

        @Override
        public int getItemViewType(int position) {
            // The last position is type 0 ("more") and all others are type 1. With three goods the
            // count is 4: positions 0 to 2 are goods and position 3 is "more". With no goods,
            // position 0 is "more".
            return position == getItemCount() - 1 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            MainBaseRecyclerViewAdapter holder;

            // Type 1 inflates a goods cell; any other type inflates a "more" cell.
            if (viewType == 1) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_premium_shop, parent, false);
                holder = new ItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_premium_more, parent, false);
                holder = new MoreViewHolder(view);
            }


            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder.getItemViewType() == 1) {
                // Type 1 positions are always below dataList.size(), so this get is in range.
                // dataList is non-null here because the count only exceeds one when a list is set.
                PremiumShopData.ShopMainItem item = dataList.get(position);
                if (item != null) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    itemViewHolder.bindData(item);
                }
            } else {
                MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
                moreViewHolder.onBind();
            }
        }


        @Override
        public int getItemCount() {
            // list+1 : 더보기
            return dataList != null ? dataList.size() + 1 : 1;
        }

        public void bindData(ArrayList<PremiumShopData.ShopMainItem> itemList) {
            dataList = itemList;
        }

        public void setStyle (boolean style) {
            // Every style change rebinds all cells, not only the "more" cell.
            hasWallPaper = style;
            notifyDataSetChanged();
        }

        /**
         * Returns a new options object on each call, so one is built per bound goods cell; the
         * settings match the grid cells of HotTrendViewHolder.
         */
        private DisplayImageOptions getDisplayOption(){
            return new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.qsquare_loading_bg)
                    .showImageOnLoading(R.drawable.qsquare_loading_bg)
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .imageScaleType(ImageScaleType.EXACTLY) // careful when you use decode image options
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        private class MoreViewHolder extends MainBaseRecyclerViewAdapter {
            private TextView moreTextView;

            public MoreViewHolder(View itemView) {
                super(itemView);
                moreTextView = (TextView) itemView.findViewById(R.id.more_text);
            }

            /**
             * The text colour follows hasWallPaper at bind time, and a tap opens the shop's own
             * URL, the same target as the header.
             */
            private void onBind() {
                if (hasWallPaper) {
                    moreTextView.setTextColor(Color.WHITE);
                } else {
                    moreTextView.setTextColor(Color.parseColor("#303030"));
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nextUrl = mContentsData.getUrl();
                        startWebActivity(nextUrl);
                    }
                });
            }
        }

        private class ItemViewHolder extends MainBaseRecyclerViewAdapter<PremiumShopData.ShopMainItem> {
            private ImageView imageView;
            private TextView priceView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                priceView = (TextView) itemView.findViewById(R.id.price_view);
            }

            @Override
            public void bindData(final PremiumShopData.ShopMainItem item) {
                // A null item leaves the recycled cell's previous image, price and listener in
                // place.
                if (item != null) {
                    String price = item.getPrice();
                    // The price string is parsed to a double by QMathUtils and formatted by
                    // PriceUtils for the context; for example "12000" becomes 12000.0 before
                    // formatting.
                    price = PriceUtils.getCurrencyPrice(getContext(), QMathUtils.parseDouble(price));
                    priceView.setText(price);

                    String imgPath = item.getGoodsImgPath();
                    // The thumbnail is loaded through ThumbNailUtils with the shared options.
                    ThumbNailUtils.loadImage(imgPath, getDisplayOption(), imageView);

                    // The listener captures this item, so each rebind points the cell at the new
                    // goods URL.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String nextUrl = item.getGoodsUrl();
                            startWebActivity(nextUrl);
                        }
                    });
                }

            }

        }

    }
}

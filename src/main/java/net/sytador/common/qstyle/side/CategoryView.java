/*
 * Builds the side drawer's category strip. It inflates its layout and forwards taps on four
 * buttons to the abstract categorySelected as indices 0 to 3. Callers mark one button as current
 * with setCategoryIndex. setContents shows or hides three section layouts, depending on which of
 * the first three entries of the menu data hold items.
 */
package net.sytador.common.qstyle.side;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import net.sytador.common.R;
import net.sytador.common.jsonentity.qstyle.TopMenuDataList;
import net.sytador.common.qstyle.views.CategoryBar;

public abstract class CategoryView extends FrameLayout implements View.OnClickListener {
    private ImageButton mHomeBtn;
    private ImageButton mBrandBtn;
    private ImageButton mCurationBtn;
    private ImageButton mStoreBtn;
    private FrameLayout mMarketLayout;
    private FrameLayout mCurationLayout;
    private FrameLayout mStoreLayout;

    public CategoryView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Attaching to this view (third argument true) is what lets the findViewById calls below
        // find the buttons and layouts.
        LayoutInflater.from(getContext()).inflate(R.layout.view_side_category, this, true);
        mHomeBtn = (ImageButton) findViewById(R.id.btnHome);
        mBrandBtn = (ImageButton) findViewById(R.id.btnMarket);
        mCurationBtn = (ImageButton) findViewById(R.id.btnCuration);
        mStoreBtn = (ImageButton) findViewById(R.id.btnStore);
        mMarketLayout = (FrameLayout) findViewById(R.id.marketLayout);
        mCurationLayout = (FrameLayout) findViewById(R.id.curationLayout);
        mStoreLayout = (FrameLayout) findViewById(R.id.storeLayout);
        mHomeBtn.setOnClickListener(this);
        mBrandBtn.setOnClickListener(this);
        mCurationBtn.setOnClickListener(this);
        mStoreBtn.setOnClickListener(this);
        // The home button starts with its selected image, before any call to setCategoryIndex.
        mHomeBtn.setImageResource(R.drawable.qsq_btn_side_home_s);
        // An empty listener makes the whole strip clickable, so taps on its blank areas are
        // consumed here instead of reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Indices follow the button order home 0, brand 1, curation 2, store 3; a view that is
        // none of these is ignored.
        if (v == mHomeBtn) {
            categorySelected(0);
        } else if (v == mBrandBtn) {
            categorySelected(1);
        } else if (v == mCurationBtn) {
            categorySelected(2);
        } else if (v == mStoreBtn) {
            categorySelected(3);
        }
    }

    public void setCategoryIndex(CategoryBar.TabIndex categoryIndex) {
        // Clearing every image first leaves at most one button showing an image once the switch
        // sets it.
        unActivateButtons();
        // There is no default branch, so any other tab value leaves all four buttons without an
        // image.
        switch (categoryIndex) {
            case HOME:
                mHomeBtn.setImageResource(R.drawable.qsq_btn_side_home_s);
                break;
            case BRAND:
                mBrandBtn.setImageResource(R.drawable.qsq_btn_side_brands_n);
                break;
            case CURATION:
                mCurationBtn.setImageResource(R.drawable.qsq_btn_side_theme_n);
                break;
            case STORE:
                mStoreBtn.setImageResource(R.drawable.qsq_btn_side_store_n);
        }
    }

    private void unActivateButtons() {
        // A resource id of 0 removes the drawable from the button.
        mHomeBtn.setImageResource(0);
        mBrandBtn.setImageResource(0);
        mCurationBtn.setImageResource(0);
        mStoreBtn.setImageResource(0);
    }

    public void setContents(TopMenuDataList contents) {
        // Null or empty data returns early and keeps whatever visibility the layouts already had.
        if (contents == null || contents.size() == 0) {
            return;
        }

        // All three are hidden first, then each is shown only when its entry exists and is
        // non-empty. For data whose entries have sizes 3 and 0, only the market layout ends
        // visible. Entries past index 2 are not looked at.
        mMarketLayout.setVisibility(View.GONE);
        mCurationLayout.setVisibility(View.GONE);
        mStoreLayout.setVisibility(View.GONE);

        if (contents.size() > 0 && contents.get(0) != null && contents.get(0).size() > 0) {
            mMarketLayout.setVisibility(View.VISIBLE);
        }
        if (contents.size() > 1 && contents.get(1) != null && contents.get(1).size() > 0) {
            mCurationLayout.setVisibility(View.VISIBLE);
        }
        if (contents.size() > 2 && contents.get(2) != null && contents.get(2).size() > 0) {
            mStoreLayout.setVisibility(View.VISIBLE);
        }
    }

    public abstract void categorySelected(int tabIndex);
}

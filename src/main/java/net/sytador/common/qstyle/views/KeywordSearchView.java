/*
 * Shows a search overlay with a keyword box and a history list, and turns a chosen keyword into a
 * search page opened in StyleWebActivity. startSearchView slides the overlay in, clears the box
 * and, 500 ms later, shows the list and soft keyboard; each text change refilters the list with
 * the trimmed, lowercased text. The search key, the search button and a history row all end in
 * goSearch, which saves the keyword, slides the overlay out through disappearSearchLayout and
 * opens the page once that finishes. showListHandler carries the delayed show, and mCurrentKeyword
 * holds the last keyword searched; the owner calls onDestory when done.
 */
package net.sytador.common.qstyle.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.qstyle.activitys.StyleMainActivity;
import net.sytador.common.utils.managers.PreferenceManager;

/**
 * 검색 화면과 최근 검색어 리스트뷰를 보여준다.
 */
public class KeywordSearchView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout mRootLayout;
    private Button mCloseButton;
    private EditText mSearchEdit;
    private ImageButton mCancelButton;
    private ImageButton mHomeButton;
    private ImageButton mGoSearchButton;

    private KeywordHistoryListView mKeywordListView;
    /**
     * Created on the constructing thread, so its runnables run on that thread's looper;
     * hideKeywordListView and onDestory clear it.
     */
    private Handler showListHandler = new Handler();

    /**
     * When false, the slide animations are skipped and disappearSearchLayout runs its callback at
     * once.
     */
    private boolean animate = true;
    /**
     * Last keyword passed on by goSearch; setVisibility resets it to empty whenever the view is
     * hidden.
     */
    private String mCurrentKeyword;
    private boolean mIsTracing;

    /**
     * Each change reopens the list for the trimmed text, so clearing the box with setText also
     * shows it.
     */
    TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            showKeywordHistoryPopup(s.toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public KeywordSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.qstyle_view_home_search, this, true);

        mRootLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        mCloseButton = (Button) findViewById(R.id.btnClose);
        mHomeButton = (ImageButton) findViewById(R.id.btnLogo);
        mSearchEdit = (EditText) findViewById(R.id.editSearch);
        mCancelButton = (ImageButton) findViewById(R.id.cancelBtn);
        mGoSearchButton = (ImageButton) findViewById(R.id.btnSearch);
        mKeywordListView = (KeywordHistoryListView) findViewById(R.id.keyword_history);

        initSearchView();

        // The box background is tinted with a fixed color; startSearchView repeats this on each
        // open.
        Drawable wrappedDrawable = DrawableCompat.wrap(mSearchEdit.getBackground());

        DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#99eeeeee"));

        mSearchEdit.setBackgroundDrawable(wrappedDrawable);

        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEdit.setText("");
            }
        });


        // Taps on the root layout, outside the box and the list, close the list and the keyboard.
        mRootLayout.setOnClickListener(this);
        mKeywordListView.setOnItemClickListener(this);
        mCloseButton.setOnClickListener(this);
        mHomeButton.setOnClickListener(this);
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public KeywordHistoryListView getmKeywordListView() {
        return mKeywordListView;
    }

    public EditText getmSearchEdit() {
        return mSearchEdit;
    }

    public Button getmCloseButton() {
        return mCloseButton;
    }

    public ImageButton getmGoSearchButton() {
        return mGoSearchButton;
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseButton) {
            disappearSearchLayout(null);
        } else if (v == mRootLayout) {
            hideKeywordListView();
        } else if (v == mHomeButton) {
            Intent mainIntent = new Intent(getContext(), StyleMainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(mainIntent);
        }
    }

    /**
     * The text is cleared before focus is requested, so the delayed runnable reads an empty box
     * and shows the list with an empty keyword.
     */
    public void startSearchView() {
        Drawable wrappedDrawable = DrawableCompat.wrap(mSearchEdit.getBackground());
        DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#99eeeeee"));
        mSearchEdit.setBackgroundDrawable(wrappedDrawable);
        mCloseButton.setVisibility(View.VISIBLE);

        if (animate) {
            Animation inAni = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in);
            startAnimation(inAni);
        }

        setVisibility(View.VISIBLE);


        // Clearing a non-empty box also fires mSearchTextWatcher, which shows the list at once,
        // ahead of the delayed show below.
        if (!TextUtils.isEmpty(mSearchEdit.getText().toString())) {
            mSearchEdit.setText("");
        }
        mSearchEdit.requestFocus();
        // The list and keyboard appear 500 ms later; hideKeywordListView or onDestory cancels this
        // if the overlay closes first.
        showListHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeywordHistoryPopup(mSearchEdit.getText().toString());
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchEdit, 0);
            }
        }, 500);
    }

    /**
     * With animation, the view is set GONE right after the slide-out starts and the listener runs
     * when it ends. Without animation, the listener runs at once and the visibility stays as it
     * was.
     */
    public void disappearSearchLayout(final ActionListener listener) {
        hideKeywordListView();
        if (animate) {
            Animation outAni = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_out);
            outAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) {
                        listener.actionAfterAnimationFinished();
                    }
                }
            });
            startAnimation(outAni);
            // This goes through the overridden setVisibility, so it also resets mCurrentKeyword.
            setVisibility(View.GONE);
        } else {
            if (listener != null) {
                listener.actionAfterAnimationFinished();
            }
        }
    }

    public View getCancelButton() {
        return mCancelButton;
    }

    /**
     * The first call adds the watcher that keeps the cancel button visible only for non-empty
     * text; later calls add nothing.
     */
    public void startTraceString() {
        if (mIsTracing) {
            return;
        }
        mIsTracing = true;
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mCancelButton.setVisibility(View.VISIBLE);
                } else {
                    mCancelButton.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Also drops a pending show of the list, and hides the soft keyboard and the close button;
     * both hides do nothing when already hidden.
     */
    public void hideKeywordListView() {
        showListHandler.removeCallbacksAndMessages(null);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);

        if (mKeywordListView.getVisibility() == View.VISIBLE) {
            mKeywordListView.setVisibility(View.GONE);
        }

        if (mCloseButton.getVisibility() == View.VISIBLE) {
            mCloseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The keyword is lowercased before filtering. The watcher passes trimmed text, while the touch
     * handler and the delayed show pass the raw box text.
     */
    private void showKeywordHistoryPopup(String keyword) {
        // 자동완성 리스트 띄우는 부분
        mKeywordListView.setVisibility(View.VISIBLE);
        mKeywordListView.initListView(keyword.toLowerCase());
    }

    private void initSearchView() {
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // True is returned for every action, so the box consumes them all, but only the
                // search action hides the cancel button and searches.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        mCancelButton.setVisibility(View.GONE);
                        goSearch(v.getText().toString().trim());
                        break;
                }
                return true;
            }
        });
        mSearchEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On touch-down, the cancel-button watcher is attached once, then the
                        // list, close button and cancel button are shown if hidden. Returning
                        // false lets the EditText handle the touch itself.
                        startTraceString();

                        if (mKeywordListView.getVisibility() != View.VISIBLE) {
                            showKeywordHistoryPopup(mSearchEdit.getText().toString());
                        }

                        if (mCloseButton.getVisibility() != View.VISIBLE) {
                            mCloseButton.setVisibility(View.VISIBLE);
                        }

                        if (mCancelButton.getVisibility() != View.VISIBLE) {
                            mCancelButton.setVisibility(View.VISIBLE);
                        }
                        mSearchEdit.requestFocus();
                        break;
                }
                return false;
            }
        });
        mSearchEdit.addTextChangedListener(mSearchTextWatcher);
        mGoSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch(mSearchEdit.getText().toString().trim());
            }
        });
        mKeywordListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touching the list drops the keyboard; returning false keeps the touch
                        // going to the list, so scrolling and item clicks still work.
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Ignored when the keyword is empty or equals mCurrentKeyword. Example: with animate false,
     * searching "shoes" twice sends only the first search; with animation, the GONE in
     * disappearSearchLayout resets mCurrentKeyword, so a repeat is sent again.
     */
    public void goSearch(final String searchWord) {
        if (TextUtils.isEmpty(searchWord) || searchWord.equals(mCurrentKeyword)) {
            return;
        }
        // The keyword enters the history as soon as the search is accepted, before the slide-out.
        mKeywordListView.saveSearchHistory(searchWord);
        mCurrentKeyword = searchWord;

        disappearSearchLayout(new ActionListener() {
            @Override
            public void actionAfterAnimationFinished() {
                // The keyword is added as a query parameter, which Uri.Builder percent-encodes;
                // for example "red bag" becomes keyword=red%20bag after the site URL and fixed
                // path.
                String url = CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/Search/Default.aspx";
                Uri.Builder ub = Uri.parse(url).buildUpon();
                ub.appendQueryParameter("keyword", searchWord);
                PreferenceManager.getInstance(getContext()).setTrackingData("", "");

                Intent resultIntent = new Intent(getContext(), StyleWebActivity.class);
                resultIntent.putExtra("url", ub.build().toString());
                getContext().startActivity(resultIntent);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each history row view is cast to TextView, and its shown text is the keyword searched.
        String searchInput = ((TextView) view).getText().toString();
        goSearch(searchInput);
    }


    /**
     * Runs after the slide-out ends, or at once when animate is false.
     */
    public interface ActionListener {
        void actionAfterAnimationFinished();
    }


    /**
     * The owner calls this when it is done: it drops the pending list show and passes onDestroy on
     * to the history list.
     */
    public void onDestory() {
        showListHandler.removeCallbacksAndMessages(null);
        mKeywordListView.onDestroy();
    }

    /**
     * Leaving the visible state clears mCurrentKeyword, so the same keyword can be searched again
     * the next time the overlay opens.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == GONE || visibility == INVISIBLE) {
            mCurrentKeyword = "";
        }
    }
}

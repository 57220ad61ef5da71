/*
 * Bottom toolbar that inflates its buttons from a layout, passes each tap to a
 * ButtonClickListener, and keeps two badges and a recently-viewed thumbnail in step with stored
 * state. Badge counts come from PreferenceManager at construction and again when cart or Qbox
 * badge events arrive on the EventBus. A login refresh event fetches the recently viewed goods
 * again and redraws the thumbnail. The page-log popup is built on first use and takes the last URI
 * given to setPageUri. The view registers on the bus in init, and onDestroyView must be called to
 * unregister it and destroy the popup.
 */
package net.sytador.common.qstyle.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.sytador.common.R;
import net.sytador.common.jsonentity.common.TodaysViewData;
import net.sytador.common.newweb.CommWebviewHoler;
import net.sytador.common.pagelog.PageLogPopup;
import net.sytador.common.utils.CommEventPassenger;
import net.sytador.common.utils.Qoo10ImageLoader;
import net.sytador.common.utils.QstyleUtils;
import net.sytador.common.utils.managers.PreferenceManager;
import net.sytador.common.utils.managers.TodaysViewDataManager;
import net.sytador.qlibrary.eventbus.EventBus;

public class BottomNavigationView extends LinearLayout implements View.OnClickListener {

	/**
	 * btnShare is bound to the R.id.btnToday view, so share() and setOnLongButtonListener both act
	 * on that button.
	 */
	private ImageButton btnBack, btnCart, btnShare, btnPageLog, btnQbox, btnTodays;
	private TextView mTvCount;
	private TextView mQboxTvCount;
	/**
	 * First item of the stored recently-viewed list, whose image is shown on btnTodays.
	 */
	private TodaysViewData.TodaysViewItem mDisplayItem;

	private PageLogPopup mLogPopup;
	private String mCurrentUri;

	private ButtonClickListener mListener;

	public BottomNavigationView(Context context) {
		super(context);
		init();
	}

	public BottomNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnButtonClickListener(ButtonClickListener listener) {
		this.mListener = listener;
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.qstyle_view_bottom_navigation, this, true);
		EventBus.getDefault().register(this);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnShare = (ImageButton)findViewById(R.id.btnToday);
		btnCart = (ImageButton)findViewById(R.id.btnCart);
		btnPageLog = (ImageButton)findViewById(R.id.btnPageLog);
		btnQbox = (ImageButton)findViewById(R.id.btnQbox);
		mTvCount = (TextView)findViewById(R.id.tvCount);
		mQboxTvCount = (TextView)findViewById(R.id.tvQboxCount);
		btnTodays = (ImageButton)findViewById(R.id.btnTodays);

		btnPageLog.setOnClickListener(this);
		btnCart.setOnClickListener(this);
		btnQbox.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnTodays.setOnClickListener(this);
		// Badges are filled from stored counts right away, before any event arrives.
		setBadgeState();
		setQboxBadgeValue();
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference, and a tap is dropped when no listener is set.
		// setOnCartButtonClickListener replaces this handler for the cart button only.
		if (v == btnBack) {
			goBack();
		} else if (v == btnShare) {
			share();
		} else if (v == btnCart) {
			goCart();
		} else if (v == btnQbox) {
			goQbox();
		} else if (v == btnPageLog) {
			showLogPopup();
		} else if (v == btnTodays) {
			goTodays();
		}
	}

	public void showLogPopup() {
		// The first call builds the popup with the current URI and shows it. Later calls show the
		// same popup again and then call loadData on it.
		if (mLogPopup == null) {
			mLogPopup = new PageLogPopup(getContext(), mCurrentUri);
			mLogPopup.showAtLocation(getRootView(), Gravity.NO_GRAVITY, 0, 0);
		} else {
			mLogPopup.showAtLocation(getRootView(), Gravity.NO_GRAVITY, 0, 0);
			mLogPopup.loadData();
		}
	}

	public void setOnLongButtonListener(OnLongClickListener listener) {
		// A null listener is ignored, so any earlier long-click listener stays in place.
		if (listener != null) {
			btnShare.setOnLongClickListener(listener);
		}
	}

	public void setPageUri(String uri) {
		// A popup already built gets the new URI. Otherwise the URI reaches it when it is created.
		if (mLogPopup != null) {
			mLogPopup.setUri(uri);
		}
		this.mCurrentUri = uri;
	}

	private void goQbox() {
		if (mListener != null)
			mListener.goQbox();
	}

	private void goCart() {
		if (mListener != null)
			mListener.goCart();
	}

	private void share() {
		if (mListener != null)
			mListener.share();
	}

	private void goBack() {
		if (mListener != null)
			mListener.goBack();
	}

	private void goTodays() {
		if (mListener != null)
			mListener.goTodays();
	}

	public void refreshTodayView() {
		// A null list leaves the current image. A list with no first item gets the default history
		// icon through initializeImageView.
		TodaysViewData items = TodaysViewDataManager.getInstance(getContext()).getItemList();
		if (items != null) {
			mDisplayItem = items.getFirstItem();
			initializeImageView(mDisplayItem);
		}
	}

	private void initializeImageView(TodaysViewData.TodaysViewItem item) {
		if (item != null) {
			String imageUrl = item.getGd_image();
			// Only a completed load changes the icon, through setHistoryImage; a failed or
			// cancelled load leaves btnTodays as the image loader left it.
			Qoo10ImageLoader.getInstance().displayImage(imageUrl, btnTodays, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					setHistoryImage(loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			btnTodays.setImageResource(R.drawable.bottom_menu_history);
		}
	}

	public void setHistoryImage(Bitmap loadedImage) {
		btnTodays.clearColorFilter();

		Bitmap bitmap = null;
		// A null bitmap gives an empty 25 dp square, while a loaded image is scaled to 35 dp
		// without filtering. Both then get the same border.
		if (loadedImage == null) {
			bitmap = Bitmap.createBitmap(QstyleUtils.dipToPx(getContext(), 25), QstyleUtils.dipToPx(getContext(), 25), Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createScaledBitmap(loadedImage, QstyleUtils.dipToPx(getContext(), 35), QstyleUtils.dipToPx(getContext(), 35), false);
		}
		Canvas canvas = new Canvas(bitmap);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeWidth(QstyleUtils.dipToPx(getContext(), 2));
		p.setColor(Color.parseColor("#c8c8c8"));

		// Draw a grey border around the thumbnail
		canvas.drawBitmap(bitmap, QstyleUtils.dipToPx(getContext(), 0), QstyleUtils.dipToPx(getContext(), 0), null);
		// Each 2 dp stroke is centered on an edge coordinate, so about half of every border line
		// falls outside the bitmap and only the inner half shows.
		canvas.drawLine(0, 0, bitmap.getWidth(), 0, p);
		canvas.drawLine(0, 0, 0, bitmap.getHeight(), p);
		canvas.drawLine(0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight(), p);
		canvas.drawLine(bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), p);

		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		btnTodays.setImageDrawable(drawable);
	}

	public void requestTodaysViewData() {
		// The data string passed to the callback is not used; refreshTodayView reads the list back
		// from TodaysViewDataManager.
		CommWebviewHoler.getTodaysViewGoodsList(getContext(), new CommWebviewHoler.DataReceivedListener() {
			@Override
			public void onReceived(String data) {
				refreshTodayView();
			}
		});
	}

	/**
	 * A stored count of 3 shows the badge with the text from getBadgeCount(3); a count of 0 or
	 * below hides it.
	 */
	public void setBadgeState() {
		int itemCount = PreferenceManager.getInstance(getContext()).getCurrentCartCount();
		if (itemCount > 0) {
			mTvCount.setVisibility(View.VISIBLE);
			mTvCount.setText(getBadgeCount(itemCount));
		} else
			mTvCount.setVisibility(View.GONE);
	}

	private void setQboxBadgeValue() {
		int postCount = PreferenceManager.getInstance(getContext()).getQpostMessageCount();
		if (postCount > 0) {
			String badgeCount = getBadgeCount(postCount);
			mQboxTvCount.setText(badgeCount);
			mQboxTvCount.setVisibility(View.VISIBLE);
		} else {
			mQboxTvCount.setVisibility(View.GONE);
		}
	}

	private String getBadgeCount(int count) {
		return QstyleUtils.getBadgeCount(count);
	}

	/**
	 * Three event names are handled; any other name on a CommEventPassenger event is ignored.
	 */
	public void onEvent(CommEventPassenger event) {
		if (event.getmEventMethodName().equals("event_action_cart_badge_change")) {
			setBadgeState();
		} else if (event.getmEventMethodName().equals("event_action_qbox_badge_change")) {
			setQboxBadgeValue();
		} else if (event.getmEventMethodName().equals("Refresh_Login_info")) {
			requestTodaysViewData();
		}
	}

	/**
	 * Swaps both the icon and the enabled state; while disabled, the button gets no clicks, so
	 * share() is not reached.
	 */
	public void shareButtonActivate(boolean state) {
		if (state) {
			btnShare.setImageResource(R.drawable.qstyle_bottom_navi_today);
			btnShare.setEnabled(true);
		} else {
			btnShare.setImageResource(R.drawable.qsq_btn_share_d);
			btnShare.setEnabled(false);
		}
	}

	/**
	 * Only an offset of exactly 1 shows the bar, and any partial slide such as 0.99 hides it. The
	 * result is always false.
	 */
	public boolean smoothSlideTop(float slideOffset) {
		if (slideOffset == 1) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}

		return false;
	}

	public void setOnCartButtonClickListener(View.OnClickListener listener) {
		btnCart.setOnClickListener(listener);
	}

	public interface ButtonClickListener {
		void goBack();
		void share();
		void goQbox();
		void goCart();
		void goTodays();
	}

	/**
	 * Must be called when the host view is torn down, so the bus drops this view and the popup's
	 * destroyView runs.
	 */
	public void onDestroyView() {
		if (mLogPopup != null) {
			mLogPopup.destroyView();
		}
		EventBus.getDefault().unregister(this);
	}
}

package net.sytador.common.pagelog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.newweb.StyleWebActivity;
import net.sytador.common.pagelog.data.PageLogData;
import net.sytador.common.pagelog.data.PageLogPreference;
import net.sytador.common.utils.LocalImageTask;
import net.sytador.common.utils.QstyleUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class PageLogPopup extends PopupWindow {

	/**
	 * Its mCurrentX and mMaxX fields drive whether the prev and next arrows are shown.
	 */
	private HorizontalListView mListView;
	private PageLogAdapter mAdapter;
	private Context mContext;
	private TextView emptyText;
	
	private ArrayList<PageLogData> dataList;
	private View emptyView;
	private View closeBtn;
	private ImageView btnNext;
	private ImageView btnPrev;
	/**
	 * Any entry whose URI contains this string is hidden; null turns the filter off.
	 */
	private String mCurrentUri;
	
	/**
	 * Runs initView at once, so building the popup already registers the observer and starts a
	 * load.
	 */
	public PageLogPopup(Context context, String uri){
		super(context);
		mContext =  context;
		mCurrentUri = uri;
		initView();
	}
	
	/**
	 * Only stores the new URI; the list is filtered with it on the next loadData.
	 */
	public void setUri(String uri) {
		mCurrentUri = uri;
	}
	
	private void initView() {
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(android.R.style.Animation_Toast);
		
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(R.layout.view_page_log, null);
		emptyView = contentView.findViewById(R.id.empty_space);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();  
			}
		});
		emptyText = (TextView) contentView.findViewById(R.id.empty_text);
		
		closeBtn = contentView.findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnNext = (ImageView) contentView.findViewById(R.id.btn_next);
		btnPrev = (ImageView) contentView.findViewById(R.id.btn_prev);
		
		// Must be paired with destroyView, otherwise the preference keeps calling back into this
		// popup.
		PageLogPreference.getInstance(mContext).registerContentsOpserver(this, mContentsOpserver);
		
		mListView = (HorizontalListView) contentView.findViewById(R.id.listView);
		// Starts empty so the adapter reports zero rows until the first load replaces this
		// reference.
		dataList = new ArrayList<PageLogData>();
		mAdapter = new PageLogAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The threshold is 150 dip converted by QstyleUtils.dipToPx. If that gives 300 and
				// mMaxX is 1000, prev appears past x=300 and next hides from x=700 onward.
				if (mListView.mCurrentX > QstyleUtils.dipToPx(mContext, 150.0f)) {
					btnPrev.setVisibility(View.VISIBLE);
				} else {
					btnPrev.setVisibility(View.GONE);
				}
				
				if (mListView.mCurrentX >= (mListView.mMaxX - QstyleUtils.dipToPx(mContext, 150.0f))) {
					btnNext.setVisibility(View.GONE);
				} else {
					btnNext.setVisibility(View.VISIBLE);
				}
				// Returning false leaves the touch to the list, so scrolling still works.
				return false;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes dataList, the same list the adapter binds, so positions line up.
				PageLogData item = dataList.get(position);
				String uri = item.getUri();
				if(!TextUtils.isEmpty(uri)){
					startRestoreActivity(uri);
				}
				 
			}
			
			private void startRestoreActivity(String uri){
				Intent restoreIntent = null;
				if(uri.startsWith("styleh://bestseller")){
					// Always opens the fixed best-sellers page; no query value from the URI is
					// used.
					String url = CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/BestSellers/Default.aspx";
					getParsedDatas(uri);
					restoreIntent = new Intent(mContext, StyleWebActivity.class);
					restoreIntent.putExtra("url", url);
				} else if(uri.startsWith("styleh://searchcategory?")){
					HashMap<String, String> data = getParsedDatas(uri);
					
					Uri.Builder ub = Uri.parse(CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/Category/Default.aspx?").buildUpon();					
					ub.appendQueryParameter("g", data.get("groupCode"));
					
					String gdlcCode = data.get("gdlcCode");
					if(!TextUtils.isEmpty(gdlcCode)){
						ub.appendQueryParameter("gdlc_cd", gdlcCode);
					}
					
					String gdmcCode = data.get("gdmcCode");
					if(!TextUtils.isEmpty(gdmcCode)){
						ub.appendQueryParameter("gdmc_cd", gdmcCode);
					}
					
					String gdscCode = data.get("gdscCode");
					if(!TextUtils.isEmpty(gdscCode)){
						ub.appendQueryParameter("gdsc_cd", gdscCode);
					}
					restoreIntent = new Intent(mContext, StyleWebActivity.class);
					restoreIntent.putExtra("url", ub.build().toString());
					
				} else if(uri.startsWith("styleh://searchtotal?")){
					HashMap<String, String> data = getParsedDatas(uri);
					restoreIntent = new Intent(mContext, StyleWebActivity.class);
					Uri.Builder ub = Uri.parse(CommApplication.sApplicationInfo.getSiteUrl()+"/gmkt.inc/Mobile/Search/Default.aspx").buildUpon();					
					ub.appendQueryParameter("keyword", data.get("keyword"));
					restoreIntent.putExtra("url", ub.build().toString());
				} else {
					HashMap<String, String> data = getParsedDatas(uri);
					
					if(uri.startsWith("styleh://styleweb?")){
						// The url parameter is passed through Uri.decode again after the query
						// parsing.
						String url = Uri.decode(data.get("url"));
						restoreIntent = new Intent(mContext, StyleWebActivity.class);
						restoreIntent.putExtra("url", url);
					} else {
						// Any other URI is handed to the web activity unchanged, as the URL
						// itself.
						restoreIntent = new Intent(mContext, StyleWebActivity.class);
						restoreIntent.putExtra("url", uri);
					}
					
				}
				// The popup is closed before the new activity starts.
				dismiss();
				mContext.startActivity(restoreIntent);
			}
		});
		
		setContentView(contentView);
		
		loadData();
	}
	
	/**
	 * Reloads the entries and updates the views on the UI thread, where the adapter reads the
	 * list. mContext must be an Activity or the cast throws ClassCastException.
	 */
	public void loadData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Activity act = (Activity) mContext;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getDataList();
						if(dataList.size() > 0){
							emptyText.setVisibility(View.GONE);
						} else {
							emptyText.setVisibility(View.VISIBLE);
						}
						
						if(mAdapter != null) mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Replaces the list reference instead of editing it in place; the adapter reads the field on
	 * each call, so it sees the new list after notifyDataSetChanged.
	 */
	private void getDataList(){
		dataList = PageLogPreference.getInstance(mContext).getPageLogList();
		removeCurrentPageLog();
	}
	
	/**
	 * Uses a substring match, and only the index found for the last matching item is removed, so
	 * at most one entry goes per load.
	 */
	private void removeCurrentPageLog(){
		if(dataList == null || dataList.size() == 0) return;
		int deleteIndex = -1;
		for (PageLogData item : dataList) {
			// A null current URI exits at the first item, leaving the list unchanged.
			if(mCurrentUri == null) {
				break;
			}
			String uri = item.getUri();
			if(uri != null && uri.contains(mCurrentUri)){
				deleteIndex = dataList.indexOf(item);
			}
		}
		if(deleteIndex != -1) dataList.remove(deleteIndex);
	}
	
	public void destroyView(){
		PageLogPreference.getInstance(mContext).unregisterContentsOpserver(this);
	}

	/**
	 * Any data change triggers a full reload through loadData.
	 */
	private PageLogPreference.ContentsOpserver mContentsOpserver = new PageLogPreference.ContentsOpserver() {
		@Override
		public void onDataChanged() {
			loadData();
		}
	};
	
	private class PageLogAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list is treated as empty.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// New row views are inflated only when none is recycled; a recycled view reuses its
			// ViewHolder from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_page_log, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView) ;
				holder.textView = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(holder);
			} else {
				holder =  (ViewHolder) convertView.getTag();
			}
			// A new LocalImageTask loads the image from the entry's local path each time the row
			// is bound.
			new LocalImageTask(holder.imageView).display(dataList.get(position).getImagePath());
			holder.textView.setText(dataList.get(position).getTitle());
			return convertView;
		}
		
		public class ViewHolder{
			public ImageView imageView;
			public TextView textView;
		}
		
	}

    public HashMap<String, String> getParsedDatas(String data){
        HashMap<String, String> datas = null;

        URI uri = getURI(data);

        if(uri != null){
            List<NameValuePair> params = null;
            try{
                params = URLEncodedUtils.parse(uri, "UTF-8");
            } catch(Exception e){
                e.printStackTrace();
            }

            datas = new HashMap<>();
            for(NameValuePair nameValuePair : params){
                datas.put(nameValuePair.getName(), nameValuePair.getValue());
            }
        }

        return datas;
    }

    /**
     * A syntax error is logged and turned into a null result.
     */
    private URI getURI(String uriText){
        URI uri = null;
        try {
            uri = new URI(uriText);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Maps null, "" and the literal text "null" to "", and returns any other value as it is.
     */
    private String safety(String value){
        return (TextUtils.isEmpty(value) || "null".equals(value)) ? "" : value;
    }

}

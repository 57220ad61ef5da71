/*
 * Feeds the side drawer's RecyclerView with exactly four rows whose view type equals their
 * position: events, curated menu grid, icon shortcuts and the log-in/out button. Holders forward
 * link taps, the Qbox shortcut and the logout refresh to the adapter's abstract methods, so the
 * host supplies navigation. changeData swaps the navigation data and rebinds every row. setIsLogin
 * only stores the flag, which reaches the button on the next bind.
 */
package net.sytador.common.qstyle.side;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.sytador.common.CommApplication;
import net.sytador.common.R;
import net.sytador.common.jsonentity.qstyle.SideNavigationData;
import net.sytador.common.jsonentity.qstyle.SideNavigationData.SideLinkData;

public abstract class SideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private SideNavigationData mSideData;

    private boolean isLogin = false;

    /**
     * Values match row positions because getItemViewType returns the position unchanged.
     */
    public class ViewType {
        public static final int EVENT_LIST      = 0;
        public static final int MENU_LIST       = 1;
        public static final int ICONS           = 2;
        public static final int LOG_INOUT       = 3;
    }

    public SideAdapter(Context context, SideNavigationData sideData) {
        mContext = context;
        mSideData = sideData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A placeholder view, replaced in every known branch by the inflated layout.
        View view = new View(mContext);
        if(viewType == ViewType.EVENT_LIST) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_side_event, parent, false);
            // Anonymous subclasses route each holder's abstract startWebActivity to this adapter's
            // own, so every row opens pages the same way.
            return new EventHolder(view) {
                @Override
                public void startWebActivity(String linkUrl) {
                    SideAdapter.this.startWebActivity(linkUrl);
                }
            };

        } else if(viewType == ViewType.MENU_LIST) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_side_menu, parent, false);
            return new MenuHolder(view) {
                @Override
                public void startWebActivity(String linkUrl) {
                    SideAdapter.this.startWebActivity(linkUrl);
                }
            };
        } else if(viewType == ViewType.ICONS) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_side_icons, parent, false);
            return new IconHolder(view);
        } else if(viewType == ViewType.LOG_INOUT) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_side_login_out, parent, false);
            return new LogInOutHolder(view) {
                @Override
                public void startWebActivity(String linkUrl) {
                    SideAdapter.this.startWebActivity(linkUrl);
                }

                @Override
                public void refreshView() {
                    // A finished logout asks the host to refresh the profile view through
                    // refreshProfileView.
                    SideAdapter.this.refreshProfileView();
                }
            };
        } else {
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The icon row has no case because IconHolder sets up its listeners in its constructor and
        // binds no data.
        switch(holder.getItemViewType()) {
            case ViewType.EVENT_LIST:
                EventHolder eventHolder = (EventHolder) holder;
                // With null data, the event and menu rows are not bound and keep what they showed
                // before.
                if(mSideData != null) {
                    ArrayList<SideLinkData> eventData = mSideData.getEventList();
                    eventHolder.bindData(eventData);
                }
                break;
            case ViewType.MENU_LIST:
                MenuHolder menuHolder = (MenuHolder) holder;
                if(mSideData != null) {
                    ArrayList<SideLinkData> menuList = mSideData.getCuratorMenuList();
                    menuHolder.bindData(menuList);
                }
                break;
            case ViewType.LOG_INOUT:
                LogInOutHolder logInOutHolder = (LogInOutHolder) holder;
                // Pushes the flag last stored by setIsLogin. Callers must rebind, for example with
                // notifyDataSetChanged, after changing it.
                logInOutHolder.changeState(isLogin);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Fixed at four whatever the data holds. Empty event or menu lists collapse their rows to
        // zero size in the holders instead.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void changeData(SideNavigationData changeData){
        this.mSideData = changeData;
        // Rebinds every row. EventHolder and MenuHolder rebuild only for a different list
        // instance.
        this.notifyDataSetChanged();
    }

    public void setIsLogin(boolean isLogin) {
        // Does not notify the adapter by itself.
        this.isLogin = isLogin;
    }

    public abstract void startWebActivity(String linkUrl);
    public abstract void startQboxActivity();
    public abstract void refreshProfileView();
    public abstract void closeDrawer();

    class IconHolder extends RecyclerView.ViewHolder {
        public TextView sizeChart;
        public TextView qBox;
        public TextView qDesk;
        public IconHolder(View itemView) {
            super(itemView);

            sizeChart = (TextView) itemView.findViewById(R.id.size_chart_btn);
            qBox = (TextView) itemView.findViewById(R.id.side_qbox_btn);
            qDesk = (TextView) itemView.findViewById(R.id.side_qdesk_btn);

            sizeChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Built on getSiteUrl rather than the getSiteSSLUrl base used for the login
                    // pages.
                    String url = CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc/Mobile/Goods/PopupExplainSize.aspx";
                    startWebActivity(url);
                }
            });
            qBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves the Qbox launch to the host instead of opening a page.
                    startQboxActivity();
                }
            });
            qDesk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fixed query value is appended separately before the page is opened.
                    String url = CommApplication.sApplicationInfo.getSiteUrl() + "/gmkt.inc.event/Board/MobileQdesk.aspx?bpid=";
                    url += "139";
                    startWebActivity(url);
                }
            });
        }
    }
}

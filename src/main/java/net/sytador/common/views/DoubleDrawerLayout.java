/*
 * Fans out the events of a two-drawer layout to two optional listeners. One listener, registered
 * in the constructor, receives every event. It forwards all of them to the main listener, and the
 * slide, open and close events of one chosen drawer view to the left listener. Both targets are
 * read at each event, so either may be set or replaced at any time.
 */
package net.sytador.common.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * DrawerLayout with a START and an END drawer. The main listener gets the events of both drawers,
 * the left listener only those of its own drawer view.
 */
public class DoubleDrawerLayout extends DrawerLayout {
    private DrawerListener mMainListener;
    private DrawerListener mLeftListener;
    private View mLeftDrawerView;

    public DoubleDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered once here; the setters below only swap the targets it forwards to, so no
        // listener is ever added twice.
        addDrawerListener(new DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (mMainListener != null) {
                    mMainListener.onDrawerSlide(drawerView, slideOffset);
                }
                if (isLeftDrawer(drawerView)) {
                    mLeftListener.onDrawerSlide(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (mMainListener != null) {
                    mMainListener.onDrawerOpened(drawerView);
                }
                if (isLeftDrawer(drawerView)) {
                    mLeftListener.onDrawerOpened(drawerView);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mMainListener != null) {
                    mMainListener.onDrawerClosed(drawerView);
                }
                if (isLeftDrawer(drawerView)) {
                    mLeftListener.onDrawerClosed(drawerView);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // State changes carry no drawer view, so only the main listener receives them.
                if (mMainListener != null) {
                    mMainListener.onDrawerStateChanged(newState);
                }
            }
        });
    }

    /**
     * This also serves as the null check for the left listener: a view stored without a listener
     * matches nothing.
     */
    private boolean isLeftDrawer(View drawerView) {
        return mLeftListener != null && drawerView == mLeftDrawerView;
    }

    public void setMainDrawerListener(DrawerListener listener) {
        mMainListener = listener;
    }

    public void setLeftDrawerListener(View drawerView, DrawerListener listener) {
        mLeftDrawerView = drawerView;
        mLeftListener = listener;
    }
}

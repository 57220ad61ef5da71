/*
 * Lets a menu host reach a fragment and ask it to scroll up, start, stop, take a tag or reload.
 */
package net.sytador.common.qstyle.main.fragments;

import android.support.v4.app.Fragment;

public interface MenuFragment {

    Fragment getFragment();

    void scrollTop();

    void stop();

    void start();

    void setTag(String tag);

    void refresh();
}

// Stands in for astuetz's TabsAdapter (ViewPager extensions): gives the view of each tab.
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {

    View getView(int position);
}

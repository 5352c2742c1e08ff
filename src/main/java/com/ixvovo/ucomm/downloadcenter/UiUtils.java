package com.ixvovo.ucomm.downloadcenter;

import android.widget.HorizontalScrollView;

/**
 * View helpers of the resource strips.
 */
public class UiUtils {

    /**
     * Scrolls a strip of equal items so the item at position sits in the middle. The scroll is
     * posted, so it runs after the strip has laid out the items just set.
     */
    public static void scrollToCurrentPosition(final HorizontalScrollView scrollView,
            final int itemWidth, final int position) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int x = itemWidth * position - (scrollView.getWidth() - itemWidth) / 2;
                scrollView.scrollTo(Math.max(0, x), 0);
            }
        });
    }
}

/*
 * Logs in as the owner, opens the main screen and taps each bottom tab in turn, checking one view
 * or text that belongs to that tab. It then goes back to the home tab and checks the first text
 * again.
 */
package com.home.softoutfit;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends JobTestBase {

    @Test
    public void startsOnHomeAndEachTabOpensWithItsContent() throws Exception {
        login(OWNER, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        settle();
        View root = main.getWindow().getDecorView();
        assertTrue(texts(root).contains("找方案"));

        click(main, R.id.tv_main_match);
        final RecyclerView goods = (RecyclerView) main.findViewById(R.id.rv_good);
        // The goods list may fill only after the tap returns, so the item count is polled before
        // the toolbar check. The null check shows that the home tab's toolbar is no longer in the
        // view tree.
        waitUntil(() -> goods.getAdapter().getItemCount() > 0);
        assertNull(main.findViewById(R.id.homepage_toolbar));

        click(main, R.id.tv_main_discovery);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lly_discovery_normalItem).getVisibility());

        click(main, R.id.tv_main_my);
        assertEquals("王小明", text(main, R.id.tv_my_name));

        click(main, R.id.tv_main_home);
        assertTrue(texts(root).contains("找方案"));
    }
}

package app.feed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The selection action mode of the news text fields: select, copy and paste stay, the other
 * items (share, web search, ...) are taken out.
 */
public class TextSelectionHelper {
    public static ActionMode.Callback create() {
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                for (int i = menu.size() - 1; i >= 0; i--) {
                    int id = menu.getItem(i).getItemId();
                    if (id != android.R.id.selectAll && id != android.R.id.copy && id != android.R.id.paste && id != android.R.id.cut) {
                        menu.removeItem(id);
                    }
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
    }
}

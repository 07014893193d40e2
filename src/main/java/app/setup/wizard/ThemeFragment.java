/*
 * Shows the wizard page for picking a theme: a grid backed by ThemeAdapter over
 * ThemeManager.themeColors, where tapping a cell stores its position as the theme index. The
 * adapter reads that same index to mark the selected card, so after a change the grid is told to
 * redraw.
 */
package app.setup.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrelix.periodlite.R;

import period.ThemeManager;
import base.BaseFragment;

public class ThemeFragment extends BaseFragment {

    public ThemeFragment() {

    }

    public static ThemeFragment newInstance() {
        ThemeFragment fragment = new ThemeFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.wizard_theme_layout, container,
                false);

        // The title is set only if the layout contains one.
        TextView tV = (TextView) v
                .findViewById(android.R.id.title);
        if (tV != null) {
            tV.setText(R.string.select_theme);
        }

        GridView gridView = v.findViewById(R.id.grid_view);

        // Show the theme colors in the grid
        gridView.setAdapter(new ThemeAdapter(getActivity(), ThemeManager.themeColors));

        // Tapping the cell that is already selected does nothing. Any other position is saved, and
        // notifyDataSetChanged redraws every cell so the selected background moves to the new
        // choice.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(ThemeManager.getThemeIndex() != position) {
                    ThemeManager.setThemeIndex(position);

                    ThemeAdapter adapter = (ThemeAdapter)parent.getAdapter();

                    adapter.notifyDataSetChanged();
                }
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }
}

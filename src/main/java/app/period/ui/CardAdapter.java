/*
 * Binds a list of card descriptions to rows that each show a title, details, an image, either a
 * switch or a check icon, and a drag handle. setCards swaps in the whole list with a single
 * refresh. getView reuses inflated rows through a ViewHolder kept in the view's tag. The
 * constructor's switch listener is attached only to rows whose type is not PERIOD, and each switch
 * holds its row position as its tag.
 */
package app.period.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.CardDescription;

import period.CardType;
import period.DimensionUtils;

import java.util.ArrayList;

public class CardAdapter extends ArrayAdapter<CardDescription> {

    private CompoundButton.OnCheckedChangeListener checkChangeListener;

    public CardAdapter(final Context context, CompoundButton.OnCheckedChangeListener changeListener) {
        // Resource 0, because getView inflates its own row layout instead of using ArrayAdapter's
        // default view creation.
        super(context, 0);
        checkChangeListener = changeListener;
    }

    public void setCards(ArrayList<CardDescription> cards) {
        // Stops clear and addAll from each refreshing the list. The single notifyDataSetChanged
        // below redraws once and, in ArrayAdapter, also turns automatic notification back on.
        setNotifyOnChange(false);

        // clear all cards and substitute with new data
        clear();
        // A null list leaves the adapter empty.
        if(cards != null)
        {
            addAll(cards);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // view lookup cache stored in tag
        ViewHolder viewHolder;

        if (convertView == null) {
            final int resWr = R.layout.card_description_row;
            convertView = LayoutInflater.from(getContext()).inflate(resWr, parent, false);

            // set up the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.decription);
            viewHolder.details = convertView.findViewById(R.id.detail_description);
            viewHolder.logo = convertView.findViewById(R.id.logo_image);
            viewHolder.activeSwitch = convertView.findViewById(R.id.active);
            viewHolder.checkedIcon = convertView.findViewById(R.id.checked);
            viewHolder.dragHandle = convertView.findViewById(R.id.drag_handle);


            // store the holder with the view.
            convertView.setTag(viewHolder);

        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Detached before setChecked below, so rebinding a recycled row to another card does not
        // report a change the user never made.
        viewHolder.activeSwitch.setOnCheckedChangeListener(null);

        CardDescription description = getItem(position);

        viewHolder.title.setText(description.getYear());
        viewHolder.details.setText(description.getMonth());
        viewHolder.logo.setImageResource(description.getDay());
        viewHolder.activeSwitch.setChecked(description.isSelected());
        viewHolder.activeSwitch.setTag(position);

        // PERIOD rows show the check icon and hide the switch without reattaching the listener, so
        // their switch stays silent. INVISIBLE rather than GONE keeps the row the same width for
        // both kinds.
        if(description.getType() != CardType.PERIOD) {
            viewHolder.checkedIcon.setVisibility(View.INVISIBLE);
            viewHolder.activeSwitch.setVisibility(View.VISIBLE);
            viewHolder.activeSwitch.setOnCheckedChangeListener(checkChangeListener);
        }
        else {
            viewHolder.checkedIcon.setVisibility(View.VISIBLE);
            viewHolder.activeSwitch.setVisibility(View.INVISIBLE);
        }

        LinearLayout.LayoutParams dragLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins are set in both branches because rows are recycled. A pending card gets 4 dp on
        // each side of the handle, and any other card gets none.
        if(description.isPending()) {
            int margins = (int) DimensionUtils.dpToPx(getContext().getResources(), 4);
            dragLayoutParams.setMargins(margins, 0, margins, 0);
        }
        else {
            dragLayoutParams.setMargins(0, 0, 0, 0);
        }
        viewHolder.dragHandle.setLayoutParams(dragLayoutParams);

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when that row is first inflated.
     */
    private final class ViewHolder {
        TextView title;
        TextView details;
        ImageView logo;
        LinearLayout dragHandle;
        SwitchCompat activeSwitch;
        ImageView checkedIcon;
    }

}

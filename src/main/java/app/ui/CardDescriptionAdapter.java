/*
 * Binds a list of CardDescription items to recycled rows of the card_description_row layout.
 * setItems replaces the whole data set and triggers a single refresh. getView reuses each row's
 * child views through a holder stored in the row's tag, then fills the texts, image, switch state
 * and drag-handle margins from the item at that position. Only non-PERIOD rows show the toggle
 * switch, wired to the listener given at construction; PERIOD rows show a check image instead.
 */
package app.ui;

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

import app.period.CardType;
import app.period.DimensionUtils;

import java.util.ArrayList;

public class CardDescriptionAdapter extends ArrayAdapter
{
    /**
     * Caches a row's child views on the row itself through setTag, so a recycled row skips
     * repeated findViewById lookups.
     */
    private final class ViewHolder
    {
        TextView descriptionView;
        ImageView logoView;
        SwitchCompat activeSwitch;
        ImageView checkedView;
        LinearLayout dragHandle;
        TextView detailView;
    }

    /**
     * Attached to the switch of every non-PERIOD row; the row position is stored as the switch's
     * tag for it to read.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public CardDescriptionAdapter(Context context, CompoundButton.OnCheckedChangeListener checkedListener)
    {
        // Resource id 0 is passed because getView inflates its own row layout instead of using an
        // ArrayAdapter default.
        super(context, 0);
        this.checkedListener = checkedListener;
    }

    public void setItems(ArrayList <CardDescription> items)
    {
        // With auto-notify off, clear and addAll do not each fire a refresh; the single
        // notifyDataSetChanged below reports the change once and turns auto-notify back on. A null
        // list leaves the adapter empty.
        setNotifyOnChange(false);
        clear();
        if(items != null)
        {
            addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_description_row, parent, false);
            holder = new ViewHolder();

            holder.descriptionView = convertView.findViewById(R.id.decription);
            holder.detailView = convertView.findViewById(R.id.detail_description);
            holder.logoView = convertView.findViewById(R.id.logo_image);
            holder.activeSwitch= convertView.findViewById(R.id.active);
            holder.checkedView = convertView.findViewById(R.id.checked);
            holder.dragHandle = convertView.findViewById(R.id.drag_handle);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Remove the listener before binding so that setChecked does not trigger it

        holder.activeSwitch.setOnCheckedChangeListener(null);

        CardDescription item = (CardDescription) getItem(position);
        holder.descriptionView.setText(item.getYear());
        holder.detailView.setText(item.getMonth());
        holder.logoView.setImageResource(item.getDay());
        holder.activeSwitch.setChecked(item.isEnabled());
        // The tag is rewritten on every bind because a recycled switch may still carry another
        // row's position.
        holder.activeSwitch.setTag(position);

        // The listener is reattached only in this branch, so a PERIOD row's switch keeps no
        // listener after the null reset above.
        if(item.getType() != CardType.PERIOD)
        {
            holder.checkedView.setVisibility(View.INVISIBLE);
            holder.activeSwitch.setVisibility(View.VISIBLE);
            holder.activeSwitch.setOnCheckedChangeListener(checkedListener);
        }
        else
        {
            holder.checkedView.setVisibility(View.VISIBLE);
            holder.activeSwitch.setVisibility(View.INVISIBLE);
        }
        // New layout params on each bind: pending items get 4dp side margins on the drag handle
        // and all others get zero, so a recycled row never keeps the previous row's margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if(item.isPending())
        {
            int sideMargin = (int)DimensionUtils.dpToPx(getContext().getResources(), 4);
            lp.setMargins(sideMargin, 0, sideMargin, 0);
        }
        else
        {
            lp.setMargins(0, 0, 0, 0);
        }
        holder.dragHandle.setLayoutParams(lp);
        return convertView;
    }
}

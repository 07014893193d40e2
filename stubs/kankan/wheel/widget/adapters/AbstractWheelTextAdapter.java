// Stand-in for the Android wheel picker library (kankan.wheel): not served by Maven Central.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Gives a wheel one view per item: the item layout with the item's text in its text view. */
public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    private int itemResource;
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** A new view for the item at index: the item layout when set, else a plain TextView. */
    public View getItem(int index, ViewGroup parent) {
        View view = itemResource != 0
                ? LayoutInflater.from(context).inflate(itemResource, parent, false)
                : new TextView(context);
        View text = itemTextResource != 0 ? view.findViewById(itemTextResource) : view;
        if (text instanceof TextView) {
            ((TextView) text).setText(getItemText(index));
        }
        return view;
    }
}

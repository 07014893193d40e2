/*
 * Shows the card_settings layout, whose more-settings button, when present, opens
 * CardSettingsActivity for a result with request code 10006; the activity is started by the host
 * activity, and onDataChanged does nothing here.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.CardSettingsActivity;
import com.zenrelix.periodlite.R;

public class CardSettingsFragment extends Fragment implements CardFragment
{

    public static CardSettingsFragment newInstance()
    {
        return new CardSettingsFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view =  inflater.inflate(R.layout.card_settings,container,false);

        // The button may be missing from the layout, so the listener is set only when it is found.
        AppCompatButton moreSettingsButton = view.findViewById(R.id.more_settings);
        if(moreSettingsButton != null)
        {
            moreSettingsButton.setOnClickListener(settingsClickListener);
        }
        return view;
    }

    View.OnClickListener settingsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            Intent intent = new Intent(getActivity(), CardSettingsActivity.class);
            // Started through the activity rather than the fragment, so the result is delivered to
            // the activity's onActivityResult.
            getActivity().startActivityForResult(intent, 10006);
        }
    };

    @Override
    public void onDataChanged(Intent data)
    {

    }
}

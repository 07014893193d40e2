/*
 * Shows a single button that opens the card settings screen; the class is created through
 * newInstance. The screen is started from the host activity, not the fragment, so its result with
 * request code 10006 goes to the activity's onActivityResult.
 */
package app.period.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.CardSettingsActivity;
import com.zenrelix.periodlite.R;

public class CardSettingsFragment extends Fragment implements PillIntentListener {

    public static CardSettingsFragment newInstance() {

        CardSettingsFragment f = new CardSettingsFragment();

        return f;
    }

    @Override
    public void onPillResult(Intent data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The button is looked up only if the layout has it, so a layout without it still inflates
        // and just has no way to open the screen.
        View view = inflater.inflate(R.layout.card_settings,
                container, false);


        AppCompatButton moreSettings = view.findViewById(R.id.more_settings);
        if (moreSettings != null) {
            moreSettings.setOnClickListener(openSettingsListener);
        }

        return view;
    }

    View.OnClickListener openSettingsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CardSettingsActivity.class);
            getActivity().startActivityForResult(intent, 10006);
        }
    };
}

/*
 * Shows the wizard's welcome page. It sets the title, makes links inside the terms text respond to
 * taps, and opens the privacy policy page in a browser when the privacy message is tapped.
 */
package app.setup.wizard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrelix.periodlite.R;

import base.BaseFragment;

public class WelcomeFragment extends BaseFragment {

    public WelcomeFragment() {

    }
	
    public static WelcomeFragment newInstance() {
        WelcomeFragment fragment = new WelcomeFragment();

        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing once getActivity returns null, as after detaching. If starting the view intent
     * throws, for example because no app can handle it, the exception is logged instead of
     * crashing.
     */
    private void openPrivacyPolicy(View v) {
        Activity activity = getActivity();
        if(activity != null) {
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.appmaker.example/privacypolicy.html"));
                activity.startActivity(myIntent);
            } catch (Exception e) {
                Log.e("WizardWelcomeFragment", "Browser open failed", e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.welcome_layout, container,
                false);

		// A missing title view or any other failure here is only logged, so the rest of the page
		// is still set up.
		try {
			TextView tV = (TextView) v
					.findViewById(android.R.id.title);
			tV.setText(R.string.wizard_welcome_label);
		}
		catch(Exception e) {
			Log.e("WelcomeFragment", "onCreateView", e);
		}

        // LinkMovementMethod lets links inside this text respond to taps.
        TextView textView = v.findViewById(R.id.toc_link);
        if(textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setClickable(true);
        }

        textView = v.findViewById(R.id.ppmessage);
        if(textView != null) {
            // The whole privacy message is the tap target, rather than a link inside its text.
            textView.setOnClickListener(this::openPrivacyPolicy);
        }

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

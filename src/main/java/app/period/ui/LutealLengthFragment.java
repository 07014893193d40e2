/*
 * Lets the user pick the average luteal phase length on a number wheel and writes it into the
 * shared PeriodMasterData when the host calls isReady. The value lives in lutealLength. It is
 * loaded from saved state or from the master data when the view is created, updated by the wheel
 * listener, and kept across recreation by onSaveInstanceState. isReady checks it against the cycle
 * length before saving.
 */
package app.period.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.R;

import kankan.wheel.widget.WheelView;

import period.MasterDataManager;
import period.PeriodMasterData;
import period.ThemeManager;
import period.ToastHelper;

public class LutealLengthFragment extends Fragment implements ResultHandler {

	/**
	 * Selected length in days, kept in step with the wheel; it reaches the master data only
	 * through isReady.
	 */
	int lutealLength;
	WheelView wheel;
	kankan.wheel.widget.adapters.NumericWheelAdapter wheelAdapter;

	public static LutealLengthFragment newInstance() {
		return new LutealLengthFragment();
	}
	public LutealLengthFragment() {
		// Required empty public constructor
	}

	@Override
	public int[] getIds() {
		int ids[] = {1, 0};
		return ids;
	}

	@Override
	public String getKey() {
		return "SettingsBasicFragment";
	}

	@Override
	public void handleResult(Intent intent) {
	}

	@Override
	public boolean isReady() {
		// Returns true only when the length is below master.cycleLength and MasterDataManager.save
		// reports success; otherwise false is returned, with a toast for the length error. For
		// example, with a 28-day cycle a luteal length of 14 passes, while 28 fails because equal
		// lengths are rejected too.
		boolean close = false;
		PeriodMasterData master = PeriodMasterData.get(getActivity());
		if (lutealLength >= master.cycleLength) {
			ToastHelper.showShortToast(getActivity(), R.string.luteal_len_err);
		} else {
			master.lutealLength = lutealLength;
			// When automatic calculation is on, the calculated value is overwritten as well, so
			// both fields agree at once.
			if (master.autoCalculation) {
				master.calcLutealLength = master.lutealLength;
			}
			close = MasterDataManager.save(getActivity(), master);
		}

		return close;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.period_layout, container, false);

		TextView appBarTitle = view.findViewById(android.R.id.title);
		appBarTitle.setText(R.string.avg_luteal_len);

		TextView description = view.findViewById(R.id.description);
		description.setText(R.string.luteal_len_desc);

		// Saved state takes priority over the stored master value, so a wheel change that isReady
		// has not yet saved survives recreation.
		if (savedInstanceState != null) {
			lutealLength = savedInstanceState.getInt("luteal_len_key");
		} else {
			lutealLength = PeriodMasterData.get(getActivity()).lutealLength;
		}

		setupWheel(view);

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("luteal_len_key", lutealLength);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}

	/**
	 * Wheel index 0 maps to 5 days, so the index is always the length minus 5; a stored 14 selects
	 * item 9. If the layout has no wheel_period view nothing is set up, and lutealLength keeps its
	 * loaded value.
	 */
	public void setupWheel(View view) {
		wheel = view.findViewById(R.id.wheel_period);
		if (wheel != null) {
			// Wheel values range from 5 to 28 days
			wheelAdapter = new kankan.wheel.widget.adapters.NumericWheelAdapter(getActivity(), 5, 28);
			wheelAdapter.setItemResource(R.layout.wheel_text_item);
			wheelAdapter.setItemTextResource(butterknife.R.id.text);
			wheel.setTintColor(ThemeManager.getAccentColor(getActivity()));
			wheel.setViewAdapter(wheelAdapter);
			wheel.setVisibleItems(3);
			wheel.setCurrentItem(lutealLength - 5);

			wheel.addChangingListener(wheelChangeListener);
		}
	}
	kankan.wheel.widget.OnWheelChangedListener wheelChangeListener = new kankan.wheel.widget.OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Reads the wheel's current item instead of newValue and adds the same offset of 5
			// used in setupWheel, so item 23 gives 28 days.
			lutealLength = LutealLengthFragment.this.wheel.getCurrentItem() + 5;
		}
	};

}

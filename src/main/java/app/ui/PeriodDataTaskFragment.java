/*
 * Runs three database jobs on AsyncTask's thread pool: wiping all data, undoing the latest period,
 * and deleting an edited record. Each job builds its own PeriodDatabase from the application
 * instance and returns a Boolean. Each reports to the SaveCallback host with code 1001, 1002 or
 * 1013, or 1009. onAttach binds callback to the current activity and onDetach clears it. A result
 * that finishes while no activity is attached is dropped. The tasks are started by calling the
 * public methods. Nothing prevents two runs of the same job from overlapping.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.period.CycleInfo;
import app.period.MasterDataManager;
import app.period.PeriodDatabase;
import app.period.PinLockManager;
import app.period.ReminderScheduler;
import app.period.Toggle;
import app.period.ui.SaveCallback;

import app.data.PillAlarms;

import backup.AccountPrefs;
import backup.AccountState;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.pill.PillWizardData;
import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.GregorianCalendar;

/**
 * A retained, UI-less fragment that runs data tasks and reports results to the hosting activity
 * through onTaskResult.
 */
public class PeriodDataTaskFragment extends Fragment {
	private SaveCallback callback;
	private boolean fromRestore = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SaveCallback, or this cast throws.
		callback = (SaveCallback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		// Keeping the instance across activity recreation lets a running task, which holds this
		// fragment, report to the newly attached activity.
		setRetainInstance( true );
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the reference keeps onPostExecute from calling into a destroyed activity.
		callback = null;
	}

	public void resetData() {
		// Resetting the account, pill wizard, alarms, cycle data and PIN happens only after
		// deleteAllData succeeds; otherwise the task reports false with code 1001.
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
				boolean result = true;

				PeriodApp app = PeriodApp.getInstance();
				PeriodDatabase db = new PeriodDatabase(app);
				boolean success = db.deleteAllData();

				// If deleted successfully
				if(success) {
					AccountState accountState = AccountPrefs.load(app);
					accountState.loggedIn = false;
					accountState.userName = "";
					AccountPrefs.save(app, accountState);
					AccountPrefs.notifyChanged();

					AccountPrefs.setBackupEnabled(app, false);
					PillWizardData pwd = new PillWizardData();
					pwd.reset();
					pwd.saveToPreferences(false);
					PillAlarms.cancelPillAlarm(app);
					ReminderScheduler.cancelAlarms( app );
					CycleInfo info = MasterDataManager.reset(CycleInfo.getInstance(app));
					// The && short-circuits, so when disabling the PIN returns false the reset
					// cycle data is not saved and the result is false.
					result = PinLockManager.setPinEnabled( app, false ) &&
							MasterDataManager.save(app, info);
				} else {
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (callback != null) {
					callback.onTaskResult(result, 1001, 0);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void restoreData() {
		// The field is written on the worker thread and read in onPostExecute, which AsyncTask
		// runs after doInBackground completes; overlapping restore calls would share it.
		fromRestore = false;
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
				PeriodApp app = PeriodApp.getInstance();
				PeriodDatabase db = new PeriodDatabase(app);
				Toggle dbOperationPerfomed = new Toggle(false);
				// The toggle is switched on by the database call when it performed its work;
				// lastRecord supplies the dates that become the current cycle.
				PeriodRecord lastRecord = db.deleteAndReturnLastPeriod(dbOperationPerfomed);

				boolean result = true;
				// If deleted successfully
				if(dbOperationPerfomed.getEnabled()) {
					CycleInfo currentInfo = MasterDataManager.loadMasterData(app,
							CycleInfo.getInstance(app));

					// If there is no historical data, just reset the data
					if( lastRecord == null ) {
						fromRestore = true;
						result = MasterDataManager.save( app,
								MasterDataManager.reset(currentInfo) );
					} else {
						AccountPrefs.markDeleted(lastRecord.toJson());
						currentInfo.startYear = lastRecord.startYear;
						currentInfo.startMonth = lastRecord.startMonth;
						currentInfo.startDay = lastRecord.startDay;
						currentInfo.loggedPeriodYear = lastRecord.endYear;
						currentInfo.loggedPeriodMonth = lastRecord.endMonth;
						currentInfo.loggedPeriodDay = lastRecord.endDay;

						currentInfo.loggedOvulationYear = lastRecord.ovulationYear;
						currentInfo.loggedOvulationMonth = lastRecord.ovulationMonth;
						currentInfo.loggedOvulationDay = lastRecord.ovulationDay;
						db.computeAveragePeriods(currentInfo);
						result = MasterDataManager.save(app, currentInfo);
					}
				} else {
					// In this branch the toggle is off, so the result is false.
					result = dbOperationPerfomed.getEnabled();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (callback != null) {
					if(fromRestore) {
						callback.onTaskResult(result, 1013, 0);
					} else {
						callback.onTaskResult(result, 1002, 0);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}



	public void editRecord( final PeriodRecord periodRecord ) {
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
				PeriodApp app = PeriodApp.getInstance();
				PeriodDatabase db = new PeriodDatabase(app);

				// Neighbours are looked up after the deletion, relative to the removed record's
				// start date.
				boolean result = db.deletePeriod( periodRecord.recordId );

				if(result) {
					AccountPrefs.markDeleted(periodRecord.toJson());
					PeriodRecord updatedRecord = db.getPreviousPeriod( periodRecord.startYear,
							periodRecord.startMonth, periodRecord.startDay);
					if(updatedRecord != null) {
						PeriodRecord nextRecord =
								db.getNextPeriod( periodRecord.startYear, periodRecord.startMonth,
										periodRecord.startDay);
						if(nextRecord != null) {
							// The previous period's ovulation is recomputed from the next period's
							// start, or from the current cycle's start when the deleted record had
							// no later neighbour.
							updatedRecord.updateOvulation( new GregorianCalendar( nextRecord.startYear,
									nextRecord.startMonth, nextRecord.startDay ) );
						} else {
							CycleInfo currentInfo = MasterDataManager.loadMasterData(app,
									CycleInfo.getInstance(PeriodApp.getInstance()));
							updatedRecord.updateOvulation( currentInfo.getStartDate() );
						}
						db.updatePeriodRecord(updatedRecord);
					}
					CycleInfo currentInfo = MasterDataManager.loadMasterData(app,
							CycleInfo.getInstance(app));
					// A failed average computation only skips saving the averages; once the
					// deletion succeeded the task still reports true, so 1009 carries false only
					// when deletePeriod fails.
					result = db.computeAveragePeriods(currentInfo);
					if(result) {
						MasterDataManager.saveAverages( app, currentInfo );
					}
					result = true;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (callback != null) {
					callback.onTaskResult(result, 1009, 0);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}

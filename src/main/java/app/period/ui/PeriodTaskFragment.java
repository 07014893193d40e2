/*
 * Runs three database jobs off the main thread for its host activity and reports each result
 * through the activity's SaveCallback. The fragment is retained across configuration changes, so a
 * running task survives. callback is set in onAttach and cleared in onDetach, and each
 * onPostExecute checks it for null. resetAllData wipes data and settings and reports request 1001.
 * refreshCycle drops the last period and rebuilds master data from the one before, reporting 1013
 * when none remains and 1002 otherwise. savePeriodRecord deletes a record, updates its neighbour's
 * ovulation and the averages, and reports 1009.
 */
package app.period.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.backup.BackupInfo;
import app.backup.BackupManager2;
import app.backup.SyncHelper;
import app.data.PillAlarms;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.pill.PillWizardData;
import com.zenrelix.periodlite.utils.PeriodRecord;
import period.AlarmScheduler;
import period.FlagHolder;
import period.MasterDataManager;
import period.PeriodDatabase;
import period.PeriodMasterData;
import period.PinLockManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PeriodTaskFragment extends Fragment {
    private SaveCallback callback;

    /**
     * Written by refreshCycle's background work when no period remains, and read in its
     * onPostExecute to choose the request code.
     */
    private boolean flag = false;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements SaveCallback.
        callback = (SaveCallback) activity;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // retain this fragment
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Deletes all rows first. Only if that succeeds does it turn off backup and sync, reset pill
     * settings and alarms, cancel other alarms, reset master data and disable the PIN. A failed
     * delete touches nothing else and reports false.
     */
    public void resetAllData() {
        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean retVal = false;
                PeriodApp app = PeriodApp.getInstance();
                PeriodDatabase database = new PeriodDatabase(app);

                boolean result = database.deleteAllData();
                if(result) {
                    // The backup info is saved as disabled with an empty key before sync runs, and
                    // sync is then switched off.
                    BackupInfo info = BackupManager2.load(app);
                    info.enabled = false;
                    info.key = "";
                    BackupManager2.save(app, info);
                    BackupManager2.sync();
                    SyncHelper.setEnabled(app, false);

                    PillWizardData data = new PillWizardData();
                    data.reset();
                    data.saveToPreferences(false);
                    PillAlarms.cancelPillAlarm(app);

                    AlarmScheduler.cancelAlarms(app);
                    PeriodMasterData masterData = PeriodMasterData.get(app);
                    masterData = MasterDataManager.reset(masterData);
                    boolean pSetting = PinLockManager.setPinEnabled(app, false);

                    // master data is only saved when the pin setting succeeded
                    retVal = pSetting && MasterDataManager.save(app, masterData);
                } else {
                    // result is false here, so the callback receives false.
                    retVal = result;
                }

                return retVal;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // While detached no callback runs, so a result that finishes between two
                // activities is dropped.
                if(callback != null) {
                    callback.onTaskResult(result, 1001, 0);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refreshCycle() {
        // Cleared before starting so a previous run's value cannot pick the request code.
        flag = false;
        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... voids) {
                PeriodApp app = PeriodApp.getInstance();
                PeriodDatabase database = new PeriodDatabase(app);
                FlagHolder flagHolder = new FlagHolder(false);
                PeriodRecord lastRecord = database.deleteAndReturnLastPeriod(flagHolder);
                // The holder's state picks the branch: when it stays off the task reports false,
                // otherwise master data is refreshed and rebuilt.
                if(flagHolder.getEnabled()) {
                    PeriodMasterData masterData = PeriodMasterData.get(app);
                    masterData = MasterDataManager.refresh(app, masterData);
                    // No record left means no period remains, so master data is reset and request
                    // 1013 is reported.
                    if(lastRecord == null) {
                        flag = true;
                        masterData = MasterDataManager.reset(masterData);
                        return MasterDataManager.save(app, masterData);
                    } else {
                        // The remaining last record goes to BackupManager2.saveJson, and its
                        // start, end and ovulation dates become the current cycle before
                        // loadAveragePeriod recomputes the averages.
                        BackupManager2.saveJson(lastRecord.toJson());
                        masterData.startYear = lastRecord.startYear;
                        masterData.startMonth = lastRecord.startMonth;
                        masterData.startDay = lastRecord.startDay;

                        masterData.endYear = lastRecord.endYear;
                        masterData.endMonth = lastRecord.endMonth;
                        masterData.endDay = lastRecord.endDay;

                        masterData.ovulationYear = lastRecord.ovulationYear;
                        masterData.ovulationMonth = lastRecord.ovulationMonth;
                        masterData.ovulationDay = lastRecord.ovulationDay;

                        database.loadAveragePeriod(masterData);
                        return MasterDataManager.save(app, masterData);
                    }
                } else {
                    // Always false in this branch.
                    return flagHolder.getEnabled();
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(callback != null) {
                    if(flag){
                        callback.onTaskResult(result, 1013, 0);
                    } else {
                        callback.onTaskResult(result, 1002, 0);
                    }

                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


   /**
    * Deletes the record with record.recordId, then recomputes the ovulation of the period before
    * it and the stored averages, and reports request 1009.
    */
   public void savePeriodRecord(final PeriodRecord record) {
        new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean retVal = false;
                PeriodApp app = PeriodApp.getInstance();
                PeriodDatabase database = new PeriodDatabase(app);
                boolean result = database.deletePeriod(record.recordId);
                if(result) {
                    BackupManager2.saveJson(record.toJson());

                    // The previous period's ovulation depends on where the next cycle starts: the
                    // following stored period if there is one, otherwise the start date from
                    // refreshed master data.
                    PeriodRecord prevRecord = database.getPreviousPeriod(record.startYear,
                            record.startMonth, record.startDay);
                    if(prevRecord != null) {
                        PeriodRecord nextRecord = database.getNextPeriod(record.startYear,
                                record.startMonth, record.startDay);
                        if(nextRecord != null) {
                            prevRecord.updateOvulation(new GregorianCalendar(nextRecord.startYear,
                                    nextRecord.startMonth,
                                    nextRecord.startDay));
                        } else {
                            PeriodMasterData masterData = PeriodMasterData.get(PeriodApp.getInstance());
                            masterData = MasterDataManager.refresh(app, masterData);
                            Calendar nextCycleStart = masterData.startDate();
                            prevRecord.updateOvulation(nextCycleStart);

                        }
                        database.updatePeriodRecord(prevRecord);
                    }

                    PeriodMasterData masterData = PeriodMasterData.get(app);
                    masterData = MasterDataManager.refresh(app, masterData);
                    // Averages are saved only when loadAveragePeriod reports loading them; the
                    // task still returns true either way.
                    if(database.loadAveragePeriod(masterData)) {
                        MasterDataManager.saveAverages(app, masterData);
                    }

                    retVal = true;
                } else {
                    retVal = result;
                }

                return retVal;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(callback != null) {
                    callback.onTaskResult(result, 1009, 0);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

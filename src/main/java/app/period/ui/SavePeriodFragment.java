/*
 * Runs period and day-record saves off the UI thread and reports each outcome to the host activity
 * through SaveCallback. The fragment is kept across activity recreation and holds the callback
 * only while attached, so a task that finishes while detached drops its result. Each public method
 * starts one AsyncTask that opens its own PeriodDatabase, checks the input where needed and writes
 * it. For period changes the task also re-links ovulation days with the neighbouring periods and
 * recomputes the averages into CycleInfo master data. A report carries one task id per kind of
 * save and, when a period is rejected, a string resource id giving the reason; otherwise that id
 * is 0.
 */
package app.period.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import backup.AccountPrefs;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;

import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.MasterDataManager;
import app.period.PeriodDatabase;
import app.period.SaveRecordTask;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SavePeriodFragment extends Fragment {

		/**
		 * Set from the host activity in onAttach and cleared in onDetach, so it is null whenever
		 * no activity is attached.
		 */
		private SaveCallback listener;

		@Override
		public void onAttach(Activity activity) {
				super.onAttach(activity);
				// The host activity must implement SaveCallback, otherwise this cast throws
				// ClassCastException when the fragment attaches.
				this.listener = (SaveCallback)activity;
		}

		@Override
		public void onCreate(Bundle state) {
				super.onCreate(state);
				// A retained instance keeps running tasks alive across activity recreation; their
				// onPostExecute reads this field, so results reach the new activity once onAttach
				// sets it again.
				setRetainInstance(true);
		}

		@Override
		public void onDetach() {
				super.onDetach();
				// Cleared so that a task finishing while detached does not call into a destroyed
				// activity; such a result is dropped.
				this.listener = null;
		}

		/**
		 * Inserts a period starting on startdate with the lengths taken from master, after
		 * rejecting duplicates and overlaps. It then re-anchors the ovulation days of the new
		 * period and the one before it, and refreshes the averages. It reports task id 1005 with
		 * messageId set to the rejection reason, or 0 on success, on a failed insert or on an
		 * exception.
		 */
		public void addPeriod(final CycleInfo master, final Calendar startdate) {
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

						// Stays 0 unless a validation check rejects the period, and onPostExecute
						// forwards it unchanged.
						private int messageId = 0;

						@Override
						protected Boolean doInBackground(Void... voids) {
								try {
										// Calendar.MONTH is zero-based, and the GregorianCalendar
										// constructors below take the same zero-based month, so
										// dates rebuilt from these fields compare correctly.
										PeriodRecord record = new PeriodRecord(startdate.get(Calendar.YEAR),
																															 startdate.get(Calendar.MONTH),
																															 startdate.get(Calendar.DATE),
																															 master.periodLength,
																															 master.cycleLength,
																															 master.lutealLength);
										PeriodApp app = PeriodApp.getInstance();
										PeriodDatabase db = new PeriodDatabase(app);

										// A second period starting on the same day is rejected
										// before any overlap checks run.
										if (db.periodExists(record.startYear, record.startMonth, record.startDay)) {
												messageId = R.string.cycle_exists;
												return false;
										}

										// step 2 validate
										// check overlap with previous
										PeriodRecord previous = db.getPreviousPeriod(record.startYear, record.startMonth, record.startDay);
										// If the previous period ends March 5, a start of March 4
										// is rejected by after() and a start of March 5 by
										// isSameDay, while March 6 passes. isSameDay is needed
										// because prevEnd is at midnight, and after() alone misses
										// the same date when startdate has a later time of day.
										if (null != previous) {
												Calendar prevEnd = new GregorianCalendar(previous.endYear, previous.endMonth, previous.endDay);
												if (prevEnd.after(startdate) || CalendarUtils.isSameDay(prevEnd, startdate)) {
														messageId = R.string.cycle_start_during_period;
														return false;
												}
										}

										// check too close next period
										PeriodRecord nextPeriod = db.getNextPeriod(record.startYear, record.startMonth, record.startDay);
										// The new period must end strictly before the next stored
										// period starts; its ovulation is then anchored to that
										// next start.
										if (null != nextPeriod) {
												GregorianCalendar nextStart = new GregorianCalendar(nextPeriod.startYear, nextPeriod.startMonth, nextPeriod.startDay);
												Calendar recordEnd = new GregorianCalendar(record.endYear, record.endMonth, record.endDay);

												if (recordEnd.after(nextStart) || CalendarUtils.isSameDay(recordEnd, nextStart)) {
														messageId = R.string.cycle_start_short;
														return false;
												}
												// record the ovulation
												record.updateOvulation(nextStart);
										} else {
												// record the ovulation day
												Calendar nextCycle = CycleInfo.getInstance(PeriodApp.getInstance()).getStartDate();
												// With no later period in the database, the
												// ovulation is anchored to the start date held by
												// the stored CycleInfo instead.
												record.updateOvulation(nextCycle);
										}

										// The neighbour update and averages run only after a
										// successful insert; a failed insert falls through to
										// return false with messageId still 0.
										if (db.addPeriodRecord(record)) {
												if (null != previous) {
														// update end ovulation
														Calendar prevStart = new GregorianCalendar(record.startYear, record.startMonth, record.startDay);
														// The previous period's ovulation is re-anchored to
														// the new start, because the new period now follows
														// it.
														previous.updateOvulation(prevStart);
														db.updatePeriodRecord(previous);
												}


												// update averages
												if (db.computeAveragePeriods(master)) {
														// Averages are written only when computeAveragePeriods
														// reports success.
														MasterDataManager.saveAverages(app, master);
												}

												// Success is reported even when the averages could
												// not be computed and were not saved.
												return true;
										}
								} catch (Exception e) {
										// Exceptions become a false result with messageId 0, since
										// every assignment to messageId is followed by a return.
										Log.e("SaveTaskFragment", "insertPeriod failed", e);
								}
								return false;
						}

						@Override
						protected void onPostExecute(Boolean result) {
								if (null != listener) {
										listener.onTaskResult(result, 1005, messageId);
								}
						}
				};
				// On THREAD_POOL_EXECUTOR this task may run in parallel with other saves started
				// here; nothing in this fragment orders them.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}


		/**
		 * SaveRecordTask does the write; this subclass only adds the report to the listener with
		 * task id 1007 and no message.
		 */
		public void saveDayRecord(DayRecord dayRecord) {
				AsyncTask<Void, Void, Boolean> task = new SaveRecordTask(dayRecord) {

						@Override
						protected void onPostExecute(Boolean result) {
								if (null != listener) {
										listener.onTaskResult(result, 1007, 0);
								}
						}

				};
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Sets the note on the stored record for the given date and reports task id 1006.
		 */
		public void saveNotes(final String note, final int day, final int month, final int year) {
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... voids) {
								PeriodApp app = PeriodApp.getInstance();
								PeriodDatabase db = new PeriodDatabase(app);
								// Loading the record first keeps the day's other stored values;
								// only the note is replaced, and a new record is created when none
								// exists.
								DayRecord dayRecord = db.getDayRecord(year, month, day);
								if (null == dayRecord) {
										dayRecord = new DayRecord(year, month, day);
								}

								dayRecord.setNote(note);
								return db.addDayRecord(dayRecord);
						}

						@Override
						protected void onPostExecute(Boolean result) {
								if (null != listener) {
										listener.onTaskResult(result, 1006, 0);
								}
						}
				};
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Starts a cycle on startdate. It inserts a period built from masterData and startdate,
		 * recomputes the averages into masterData, moves its start fields to startdate, empties
		 * its period and ovulation logs, and saves it. It always reports task id 1005 with message
		 * 0.
		 */
		public void saveNewPeriod(final CycleInfo masterData,
															final Calendar startdate, final Calendar enddate) {
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... voids) {

								try {
										PeriodRecord record = new PeriodRecord(masterData, startdate);

										PeriodApp app = PeriodApp.getInstance();
										PeriodDatabase db = new PeriodDatabase(app);
										// Master data is changed and saved only after the insert
										// succeeds; otherwise the result is false.
										if (db.addPeriodRecord(record)) {
												db.computeAveragePeriods(masterData);
												// update master data
												masterData.startYear = startdate.get(Calendar.YEAR);
												masterData.startMonth = startdate.get(Calendar.MONTH);
												masterData.startDay = startdate.get(Calendar.DATE);
												// Both logs are emptied before the save, so the
												// stored master data carries neither.
												masterData.clearPeriodLog();
												masterData.clearOvulationLog();
												// The result is the master data save; the
												// computeAveragePeriods result is ignored.
												return MasterDataManager.save(PeriodApp.getInstance(), masterData);
										}
								} catch (Exception e) {
										Log.e("SaveTaskFragment", "save failed - new period", e);
								}

								return false;
						}

						@Override
						protected void onPostExecute(Boolean result) {
								if (null != listener) {
										listener.onTaskResult(result, 1005, 0);
								}
						}
				};
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Merges dayRecord into the stored record for its date, or stores dayRecord itself when
		 * none exists, and reports task id 1008.
		 */
		public void updateDayRecord(final DayRecord dayRecord) {
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... voids) {
								PeriodApp app = PeriodApp.getInstance();
								PeriodDatabase db = new PeriodDatabase(app);

								// update persistent data
								DayRecord previous = db.getDayRecord(dayRecord.year, dayRecord.month, dayRecord.day);
								if (null == previous) {
										previous = dayRecord;
								} else {
										// The note is set after copyFrom, so the stored record
										// ends up with dayRecord's note whatever copyFrom copies.
										previous.copyFrom(dayRecord);
										previous.setNote(dayRecord.note);
								}
								return db.addDayRecord(previous);
						}

						@Override
						protected void onPostExecute(Boolean result) {
								if (null != listener) {
										listener.onTaskResult(result, 1008, 0);
								}
						}
				};
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Follows the same load-or-create pattern as saveNotes but replaces only the temperature,
		 * and reports task id 1004.
		 */
		public void saveTemperature(final double temperature,
																final int day, final int month, final int year) {

				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... voids) {
								PeriodApp app = PeriodApp.getInstance();
								PeriodDatabase db = new PeriodDatabase(app);
								DayRecord dayRecord = db.getDayRecord(year, month, day);
								if (null == dayRecord) {
										dayRecord = new DayRecord(year, month, day);
								}
								dayRecord.setTemperature(temperature);
								return db.addDayRecord(dayRecord);
						}

						@Override
						protected void onPostExecute(Boolean result) {
								if (null != listener) {
										listener.onTaskResult(result, 1004, 0);
								}
						}
				};
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}


		/**
		 * Saves edited master data for the current cycle and reports task id 1005. If the start
		 * date changed, the period before the old start must end strictly before the new start; it
		 * then gets its ovulation re-anchored to that new start. Otherwise
		 * cycle_start_during_period is reported.
		 */
		public void updateActivePeriod(final CycleInfo masterData) {
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

						private int messageId = 0;

						@Override
						protected Boolean doInBackground(Void... voids) {

								try {
										PeriodApp app = PeriodApp.getInstance();
										PeriodDatabase db = new PeriodDatabase(app);
										boolean success = true;

										// currently stored master data
										CycleInfo lastMasterData = CycleInfo.getInstance(app);

										// this starts the new cycle
										if (!CalendarUtils.isSameDay(lastMasterData.getStartDate(), masterData.getStartDate())) {
												// The previous period is looked up from the old
												// stored start, not the new one; when there is none,
												// the change goes straight to the save.
												PeriodRecord db_previous = db.getPreviousPeriod(lastMasterData.startYear, lastMasterData.startMonth,
																																				lastMasterData.startDay);
												if (null != db_previous) {
														// set the ovulation day
														Calendar prevEnd = new GregorianCalendar(db_previous.endYear, db_previous.endMonth, db_previous.endDay);
														Calendar newStart = new GregorianCalendar(masterData.startYear, masterData.startMonth, masterData.startDay);
														// If the previous period ends June 2, moving the
														// start to June 2 or earlier is rejected, while June
														// 3 passes.
														if (prevEnd.after(newStart) || CalendarUtils.isSameDay(prevEnd, newStart)) {
																messageId = R.string.cycle_start_during_period;
																return false;
														}

														db_previous.updateOvulation(newStart);
														success = db.updatePeriodRecord(db_previous);
														// A failed update only skips the recomputation; the
														// master data is still saved below, and the result
														// depends on that save alone.
														if (success) {
																// reload the database averages into the master data
																db.computeAveragePeriods(masterData);
														}
												}
										}
										// else  handled below during save

										// update persistent data
										return MasterDataManager.save(app, MasterDataManager.copyMasterData(masterData, lastMasterData));
								} catch (Exception e) {
										Log.e("SaveTaskFragment", "updateActivePeriod failed", e);
								}

								return false;
						}

						@Override
						protected void onPostExecute(Boolean result) {
								if (null != listener) {
										listener.onTaskResult(result, 1005, messageId);
								}
						}
				};
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Replaces oldRecord with newRecord after the same overlap checks as addPeriod. It then
		 * mirrors the change to AccountPrefs, re-anchors the previous period's ovulation and
		 * refreshes the averages. Neighbours are looked up from oldRecord's start, so newRecord is
		 * checked against the periods around its old position.
		 */
		public void updatePeriod(final PeriodRecord oldRecord, final PeriodRecord newRecord) {

				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

						private int messageId = 0;

						@Override
						protected Boolean doInBackground(Void... voids) {

								try {
										PeriodApp app = PeriodApp.getInstance();
										PeriodDatabase db = new PeriodDatabase(app);
										// Becomes true only when updatePeriodRecord succeeds; a
										// rejection returns earlier with messageId set.
										boolean success = false;

										// get the previous
										PeriodRecord previous = db.getPreviousPeriod(oldRecord.startYear,
																																				 oldRecord.startMonth,
																																				 oldRecord.startDay);
										// check too close next period
										PeriodRecord nextPeriod = db.getNextPeriod(oldRecord.startYear,
																																							 oldRecord.startMonth,
																																							 oldRecord.startDay);


										// step 1 check overlap with previous
										if (null != previous) {
												GregorianCalendar newStart = new GregorianCalendar(newRecord.startYear, newRecord.startMonth, newRecord.startDay);
												Calendar prevEnd = new GregorianCalendar(previous.endYear, previous.endMonth, previous.endDay);
												if (prevEnd.after(newStart) || CalendarUtils.isSameDay(prevEnd, newStart)) {
														messageId =  R.string.cycle_start_during_period;
														return false;
												}
										}

										// step 2 validate against the next period
										if (null != nextPeriod) {
												GregorianCalendar nextStart = new GregorianCalendar(nextPeriod.startYear, nextPeriod.startMonth, nextPeriod.startDay);
												Calendar recordEnd = new GregorianCalendar(newRecord.endYear, newRecord.endMonth, newRecord.endDay);

												// If the next period starts July 1, a newRecord
												// ending July 1 or later is rejected, while one
												// ending June 30 passes.
												if (recordEnd.after(nextStart) || CalendarUtils.isSameDay(recordEnd, nextStart)) {
														messageId = R.string.cycle_start_short;
														return false;
												}

												// record the ovulation day
												newRecord.updateOvulation(nextStart);
										} else {
												// record the ovulation day
												CycleInfo masterData = CycleInfo.getInstance(app);
												Calendar nextCycle = masterData.getStartDate();
												newRecord.updateOvulation(nextCycle);
										}

										// record data
										if (db.updatePeriodRecord(newRecord)) {

												// sync the change to the backup
												AccountPrefs.updateRecord(oldRecord.toJson(), newRecord.toJson());

												// validation successful - update previous
												if (null != previous) {
														// update end ovulation
														Calendar prevStart = new GregorianCalendar(newRecord.startYear, newRecord.startMonth, newRecord.startDay);
														// Runs only after the new record is stored, so a
														// rejected or failed update leaves the previous
														// period untouched.
														previous.updateOvulation(prevStart);
														db.updatePeriodRecord(previous);
												}

												// update averages
												CycleInfo masterData = CycleInfo.getInstance(app);
												if (db.computeAveragePeriods(masterData)) {
														// Averages are written only when computeAveragePeriods
														// succeeds.
														MasterDataManager.saveAverages(app, masterData);
												}
												// Set even if the averages could not be computed;
												// only the database update decides the result.
												success = true;
										}
										return success;
								} catch (Exception e) {
										// An exception yields false with messageId 0, because each
										// messageId assignment returns immediately.
										Log.e("SaveTaskFragment", "updatePeriod failed", e);
								}

								return false;
						}

						@Override
						protected void onPostExecute(Boolean result) {
								if (null != listener) {
										listener.onTaskResult(result, 1005, messageId);
								}
						}
				};
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}


}

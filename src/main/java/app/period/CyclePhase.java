/*
 * Lists the cycle phases, each pairing a numeric id from 1 to 5 with a label string resource.
 * CycleUtils.getPhase returns the first four.
 */
package app.period;

import com.zenrelix.periodlite.R;

/*
* Фазы менструального цикла
*/
public enum CyclePhase {
	PERIOD(1, R.string.period_phase),
	FOLLICULAR_PHASE(2, R.string.follicular_phase),
	OVULATION(3, R.string.ovulation),
	LUTEAL_PHASE(4, R.string.luteal_phase),
	PREGNANCY(5, R.string.pregnancy);
	
	private int phaseId;
	private int labelResId;
	
	private CyclePhase(int id, int labelResId)
	{
		this.phaseId = id;
		this.labelResId = labelResId;
	}
}

/*
 * Lists the cycle phases, each pairing a numeric code from 1 to 5 with a label string resource;
 * phaseForDay never returns PREGNANCY.
 */
package period;

import com.zenrelix.periodlite.R;

public enum CyclePhase
{
    PERIOD(1, R.string.period_phase), 
    FOLLICULAR_PHASE(2, R.string.follicular_phase), 
    OVULATION(3, R.string.ovulation), 
    LUTEAL_PHASE(4, R.string.luteal_phase), 
    PREGNANCY(5, R.string.pregnancy);
    
    private int code;
    private int labelRes;
    
    private CyclePhase(final int code, final int labelRes) {
        this.code = code;
        this.labelRes = labelRes;
    }
}

/*
 * Eases a fixed-point value toward a target in discrete 50 ms steps timed by the global clock, and
 * interpolates between the previous and the current step when read. Reads through getValueFP call
 * update, which consumes whole periods since lastUpdated; setters reset that clock only when the
 * value was at rest, so idle time is not replayed as steps.
 */
package xs2.utils;

import xs2.AppBase;

public class AnimatedValue{
	public static final int PERIOD = 50;//in ms
	int currentValueFP;
	int lastValueFP;
	int desiredValueFP;
	int constant;

	long lastUpdated;

	public AnimatedValue(int value, int desired, int constant) {
		lastValueFP = currentValueFP = MathFP.toFP(value);
		this.desiredValueFP = MathFP.toFP(desired);
		this.constant = constant;
		lastUpdated = AppBase.getGlobalClock();
	}

	public void update() {
		if (lastValueFP != desiredValueFP|| lastValueFP != currentValueFP ) {
			// Only whole periods are consumed; the leftover milliseconds stay in the gap that
			// getValueFP interpolates across.
			int count = (int)((AppBase.getGlobalClock() - lastUpdated) / PERIOD);
			lastUpdated +=  count * PERIOD;

			// Caps catch-up at five steps after a long pause, while lastUpdated still advances
			// past the full gap.
			if (count > 5) {
				count = 5;
			}
			// At rest with no period elapsed, one step is taken at once so a read sees a nonzero
			// diff and motion starts immediately.
			if(lastValueFP==currentValueFP && count==0){
				count = 1;
			}

			while (count-- > 0) {
				lastValueFP = currentValueFP;

				// Each step closes the remaining gap scaled by constant through MathFP.mul.
				int diff = MathFP.mul(desiredValueFP - currentValueFP, constant);
				currentValueFP += diff;

				// A step that rounds to zero snaps to the target, so the value cannot stall just
				// short of it.
				if (diff == 0) {
					currentValueFP = desiredValueFP;
					lastValueFP = currentValueFP;
				}
			}

			if(MathFP.abs(currentValueFP - desiredValueFP) < (MathFP.ONE >> 3)){
				currentValueFP = desiredValueFP;
			}
		}else{
			lastUpdated = AppBase.getGlobalClock();
		}
	}

	public void forceValue(int value) {
		forceValueFP(MathFP.toFP(value));
	}
	
	public void forceValueFP(int value) {
		lastUpdated = AppBase.getGlobalClock();

		lastValueFP = value;
		currentValueFP = value;

		desiredValueFP = value;
	}

	public void forceValueWithLastValueFP(int lastValueFP, int currentValueFP, int desiredValueFP){
		lastUpdated = AppBase.getGlobalClock();

		this.lastValueFP = lastValueFP;
		this.currentValueFP = lastValueFP;

		this.desiredValueFP = desiredValueFP;
	}

	public void setDesiredValue(int value) {
		setDesiredValueFP(MathFP.toFP(value));
	}

	public void setDesiredValueFP(int value) {
		if (lastValueFP == desiredValueFP&& lastValueFP == currentValueFP ) {
			lastUpdated = AppBase.getGlobalClock();
		}
		this.desiredValueFP = value;
	}

	public void setFP(int desired, int current) {
		lastValueFP = getValueFP();
		currentValueFP = current;
		desiredValueFP = desired;
	}

	public void set(int desired, int current) {
		setFP( MathFP.ONE * desired, MathFP.ONE * current);
	}

	public int getDesiredValueFP() {
		return desiredValueFP;
	}
	
	public boolean isReached(){
		return desiredValueFP == lastValueFP;
	}
	
	public int getValueFP() {
		int i;

		if (lastValueFP == desiredValueFP) {
			lastUpdated = AppBase.getGlobalClock();
			i = lastValueFP;
		} else {
			update();
			int diff = currentValueFP - lastValueFP;
			if (diff!=0) {
				// interpolate between the last and the current step
				long dt = AppBase.getGlobalClock() - lastUpdated;
				// Halfway through a period the result lies halfway from the last step to the
				// current one.
				i = lastValueFP + (int)( diff * dt / PERIOD);
			} else {
				i = currentValueFP;
			}
		}

		return i;
	}
	
	public int getInternalCurrentFP(){
		return currentValueFP;
	}
	
	public int getDesiredFP(){
		return desiredValueFP;
	}
	
	public int getValue() {
		return MathFP.toInt(getValueFP());
	}

	public void addFP(int v) {
		if (lastValueFP == desiredValueFP&& lastValueFP == currentValueFP) {
			lastUpdated = AppBase.getGlobalClock();
		}
		currentValueFP += v;
		desiredValueFP += v;
	}
}

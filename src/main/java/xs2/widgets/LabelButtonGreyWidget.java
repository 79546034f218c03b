/*
 * The same labelled button as its parent class; only the button text background colour changes,
 * after the parent constructor has set it.
 */
package xs2.widgets;

import xs2.worker.Worker;

public class LabelButtonGreyWidget extends LabelButtonGreenWidget
{
	public LabelButtonGreyWidget(String label, String buttonText, Worker workerAction)
	{
		super(label, buttonText, workerAction);
		
        defaultLBFrame = buttonA0Frame;
        pressedLBFrame = buttonA1Frame;
        buttonTextBackground = 0xFFCECECE;
	}
}

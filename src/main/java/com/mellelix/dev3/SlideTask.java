/*
 * Timer task that posts a SlideRunnable to the Keyboard's UI thread at each tick, since views
 * change only there.
 */
package com.mellelix.dev3;

import com.mellelix.dev3.model.TourConfig;

import java.util.TimerTask;

class SlideTask extends TimerTask 
{
	final Keyboard keyboard;
	final TourConfig config;

	SlideTask(final Keyboard kb, final TourConfig conf)
	{
		keyboard= kb;
		config = conf;
	}

	@Override
	public void run()
	{
		keyboard.runOnUiThread(new SlideRunnable(this));
	}
}

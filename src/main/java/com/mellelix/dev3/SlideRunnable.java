/*
 * Runs on the UI thread at each slideshow tick. It skips when no spot is shown; otherwise it
 * advances Keyboard.slideIndex through the spot's pictures and cross-fades the next one in.
 */
package com.mellelix.dev3;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

class SlideRunnable implements Runnable
{
	final SlideTask task;

	SlideRunnable(final SlideTask st)
	{
		task = st;
	}

	@Override
	public void run()
	{
		if (task.keyboard.getBaseContext() == null ||
			task.keyboard.currentIndex == -1) return;
		// advance to the next picture, wrapping around to the first
		int curr = task.keyboard.slideIndex;
		// With three pictures, index 2 wraps to 0.
		if (curr < task.config.allSpots.get(task.keyboard.currentIndex).picFiles.size() - 1) {
			++task.keyboard.slideIndex;
		} else {
			task.keyboard.slideIndex = 0;
		}
		final String filepath = task.config.allSpots.get(task.keyboard.currentIndex).picFiles.get(task.keyboard.slideIndex);
		Glide.with(task.keyboard)
			.load(task.keyboard.pathResolver.resolve(filepath))
			.transition(DrawableTransitionOptions.withCrossFade())
			.into(task.keyboard.spotImage);
		
	
		
	}
}

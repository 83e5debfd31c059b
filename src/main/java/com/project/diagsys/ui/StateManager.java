/*
 * Snapshots a CircularProgressButton's enabled flag and progress. saveProgress refreshes only the
 * progress. checkState compares the button against the snapshot and re-applies whichever value
 * differs.
 */
package com.project.diagsys.ui;

class StateManager
{
	private boolean mIsEnabled;
	private int mProgress;

	public StateManager(CircularProgressButton button)
	{
		mIsEnabled = button.isEnabled();
		mProgress = button.getProgress();
	}

	public void saveProgress(CircularProgressButton button)
	{
		mProgress = button.getProgress();
	}

	public boolean isEnabled()
	{
		return mIsEnabled;
	}

	public int getProgress()
	{
		return mProgress;
	}

	public void checkState(CircularProgressButton button)
	{
		// Progress is checked first. The enabled flag is only compared when the progress matches.
		if (button.getProgress() != getProgress())
		{
			button.setProgress(button.getProgress());
		}
		else
		{
			final boolean isEnabled = button.isEnabled();
			if (isEnabled != isEnabled())
			{
				button.setEnabled(button.isEnabled());
			}
		}
	}
}

package com.pribeza.beat;

/**
 * The engine's audio thread: it runs the engine's audio update until requestExitAndWait.
 */
public class BeatAudio extends Thread
{
	Boolean m_done;

	BeatAudio( int threadPriority )
	{
		setPriority( threadPriority );
		m_done = false;
	}

	public void run()
	{
		while( !m_done )
		{
			BeatJNILib.audioUpdate();
			try
			{
				// 10 ms between updates keeps the loop from spinning. An interrupt only brings the
				// next update forward; m_done alone ends the loop.
				sleep( 10 );
			}
			catch( InterruptedException e )
			{
			}
		}
	}

	/**
	 * Sets the stop flag and blocks until run returns.
	 */
	public void requestExitAndWait()
	{
		synchronized( this )
		{
			m_done = true;
			notify();
		}
		try
		{
			join();
		}
		catch( InterruptedException e )
		{
			// Restore the interrupted status.
			Thread.currentThread().interrupt();
		}
	}
}

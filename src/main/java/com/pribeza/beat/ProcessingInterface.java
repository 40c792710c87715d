/*
 * Unit of work that callers place on BeatActivity.processingQueue.
 */
package com.pribeza.beat;

public interface ProcessingInterface
{
	public void process();
}

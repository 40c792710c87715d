package com.pribeza.beat;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view in beat_layout. Its renderer gives the engine its surface, and each frame
 * drains BeatActivity's processing queue before the engine's own frame. Touches reach the engine
 * unless enableTouches(false) turned them off.
 */
public class BeatView extends GLSurfaceView
{
	public static BeatActivity sActivity = null;

	private boolean mTouchesEnabled = true;

	public BeatView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setRenderer(new BeatRenderer());
	}

	public void enableTouches(boolean enable)
	{
		mTouchesEnabled = enable;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// Returning false leaves the event unconsumed, so parent views can still handle it.
		if (!mTouchesEnabled)
			return false;

		// Action 0 is a press, 1 a move and 2 a release; 3 is the back key (BeatActivity).
		final int action = event.getActionMasked();
		final int index = event.getActionIndex();
		// DOWN, POINTER_DOWN and any other action count as a press. When one finger of two lifts
		// (POINTER_UP), type 2 goes for that finger's index only.
		final int type = (action == MotionEvent.ACTION_MOVE) ? 1 :
			(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) ? 2 : 0;

		// The pointer id, not the index, names a finger across events. The last argument is true
		// while the finger stays down.
		BeatJNILib.touch(event.getPointerId(index), type, event.getX(index), event.getY(index), type != 2);
		return true;
	}

	private static class BeatRenderer implements GLSurfaceView.Renderer
	{
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			BeatJNILib.surfaceCreated();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			BeatJNILib.resize(width, height);
		}

		public void onDrawFrame(GL10 gl)
		{
			// The queue is drained on the GL thread before step, so queued work lands before this
			// frame's engine update.
			BeatActivity.processQueue();
			BeatJNILib.step();
		}
	}
}

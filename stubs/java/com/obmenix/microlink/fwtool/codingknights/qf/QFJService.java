// Stand-in for the codingknights QF runtime (an outside library): the service that runs active objects.
package com.obmenix.microlink.fwtool.codingknights.qf;

public interface QFJService {

	/** Sets the number of signals (posted signals must be below it) and of active objects. */
	void init(int aMaxSignal, int aMaxActiveObjects);

	/** Sets how many posted events of the given class may wait at once. */
	void initPool(Class anEventClass, int aDepth);

	/** Adds an active object; false when the service is full. */
	boolean add(QActive anActive);

	/** Queues an event for an active object; false when the signal is out of range or the pool is full. */
	boolean post(QActive anActive, QEvent anEvent);

	/** Runs one tick: delivers the queued events, then a tick event to each active object. */
	void tick();
}

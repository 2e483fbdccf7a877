// Stand-in for the codingknights QF runtime (an outside library): a service driven by a TickGenerator.
package com.obmenix.microlink.fwtool.codingknights.qf;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class QFJManager implements QFJService {

	private static final QEvent kTick = new QEvent(QEvent.kTickSignal);

	private final List<QActive> theActives = new CopyOnWriteArrayList<QActive>();
	private int theMaxSignal;
	private int theMaxActiveObjects;
	private Class theEventClass = QEvent.class;
	private BlockingQueue<Object[]> theQueue = new ArrayBlockingQueue<Object[]>(1);

	public QFJManager(TickGenerator aTicker) {
		aTicker.registerService(this);
	}

	public void init(int aMaxSignal, int aMaxActiveObjects) {
		theMaxSignal = aMaxSignal;
		theMaxActiveObjects = aMaxActiveObjects;
	}

	public void initPool(Class anEventClass, int aDepth) {
		theEventClass = anEventClass;
		theQueue = new ArrayBlockingQueue<Object[]>(aDepth);
	}

	public synchronized boolean add(QActive anActive) {
		if (theActives.size() >= theMaxActiveObjects) {
			return false;
		}
		return theActives.add(anActive);
	}

	public boolean post(QActive anActive, QEvent anEvent) {
		if (anEvent.sig <= QEvent.kTickSignal || anEvent.sig >= theMaxSignal
				|| !theEventClass.isInstance(anEvent)) {
			return false;
		}
		return theQueue.offer(new Object[] { anActive, anEvent });
	}

	public void tick() {
		Object[] posted;
		while ((posted = theQueue.poll()) != null) {
			((QActive) posted[0]).dispatch((QEvent) posted[1]);
		}
		for (QActive active : theActives) {
			active.dispatch(kTick);
		}
	}
}

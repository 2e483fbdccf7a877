// Stand-in for the codingknights QF runtime (an outside library): the thread body that ticks its services.
package com.obmenix.microlink.fwtool.codingknights.qf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TickGenerator implements Runnable {

	private final int theMillisPerTick;
	private final List<QFJService> theServices = new CopyOnWriteArrayList<QFJService>();

	public TickGenerator(int aMillisPerTick) {
		theMillisPerTick = aMillisPerTick;
	}

	public void registerService(QFJService aService) {
		theServices.add(aService);
	}

	public void unRegisterService(QFJService aService) {
		theServices.remove(aService);
	}

	/** Ticks every registered service once a period; ends when none is left or on interrupt. */
	public void run() {
		while (!theServices.isEmpty()) {
			try {
				Thread.sleep(theMillisPerTick);
			} catch (InterruptedException e) {
				return;
			}
			for (QFJService service : theServices) {
				service.tick();
			}
		}
	}
}

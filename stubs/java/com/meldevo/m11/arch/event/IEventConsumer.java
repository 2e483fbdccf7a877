// Stand-in for the M11 host API: IEventConsumer.
package com.meldevo.m11.arch.event;

import java.util.Enumeration;
import com.meldevo.m11.arch.RegistrationException;

public interface IEventConsumer {

	void update(Event anEvent);

	void registerEventProducer(IEventProducer aProducer) throws RegistrationException;

	void unRegisterEventProducer(IEventProducer aProducer) throws RegistrationException;

	Enumeration getConsumedEvents();
}

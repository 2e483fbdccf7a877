// Stand-in for the M11 host API: IEventProducer.
package com.meldevo.m11.arch.event;

import com.meldevo.m11.arch.RegistrationException;

public interface IEventProducer {

	void registerEventConsumer(IEventConsumer aConsumer) throws RegistrationException;

	void unRegisterEventConsumer(IEventConsumer aConsumer) throws RegistrationException;
}

package com.meldevo.m11.components.MicroLinkPowerSource.Device.StateMachine;

/** Marks a state machine over device usages. */
public interface IStateMachineUsages
{
}

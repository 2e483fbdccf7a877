/*
 * Pairs a state value with a reason value, both as Integers.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

public interface IReasonStateValue
{
	Integer getStateValue();
	Integer getReasonValue();
}

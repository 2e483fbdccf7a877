/*
 * Declares a command whose result can be marked as an error.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

public interface ICommand
{
	void setErrorResult();
}

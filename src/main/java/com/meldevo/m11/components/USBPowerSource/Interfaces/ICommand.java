/*
 * Lets a queued command be marked as failed through setErrorResult.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

/**
 * A command queued for the power source.
 */
public interface ICommand
{
    public void setErrorResult();
}

package com.meldevo.m11.components.MicroLinkPowerSource.utils;

/** Base of the validators. */
public class BaseValidator
{
}

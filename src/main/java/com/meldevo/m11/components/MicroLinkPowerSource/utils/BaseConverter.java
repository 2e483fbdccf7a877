package com.meldevo.m11.components.MicroLinkPowerSource.utils;

/** Base of the converters. */
public class BaseConverter
{
}

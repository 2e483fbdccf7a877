/*
 * Contract for turning a fully qualified usage name or a Usage into a typed IMicrolinkValue,
 * either from raw field chars or from a Java number or string, through that usage's template.
 */
package com.obmenix.microlink.fwtool.microlinkengine.xml;

import com.obmenix.microlink.fwtool.microlinkengine.Usage;

public interface IDataInterpreter
{
    public abstract IXmlTypeTemplate getUsageTemplate(String aUsageFQN);

    public abstract IMicrolinkValue interpret(String aUsageFQN, char[] aValue);

    public abstract IMicrolinkValue interpret(Usage anUsage, Integer anIntegerValue);

    public abstract IMicrolinkValue interpret(Usage anUsage, Long aLongValue);

    public abstract IMicrolinkValue interpret(Usage anUsage, Float aFloatValue);

    public abstract IMicrolinkValue interpret(Usage anUsage, String aStringValue);

}

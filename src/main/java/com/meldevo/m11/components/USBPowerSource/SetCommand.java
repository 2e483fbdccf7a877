package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.Interfaces.ICommand;

/**
 * Holds one object id, value and result holder of a set batch request; the constructor guarantees
 * all three are non-null, and none of them can be replaced afterwards.
 */
public class SetCommand implements ICommand
{
    private ObjectId  theObjectId;
    private Object    theValue;
    /**
     * This is the caller's result holder, so marking it here is visible to whoever built the
     * command.
     */
    private SetResult theSetResult;

    /**
     * SetCommand class constructor A SetCommand represents an object id-value tuple inside a set batch request
     * structure.
     *
     * @param anObjectId
     *            object id to be set
     * @param aValue
     *            value that is to be set to either a device, or an internal value of the component
     * @param aSetResult
     *            result holder for this command
     * @exception NullPointerException
     *                if anObjectId, aValue or aSetResult is null.
     */
    public SetCommand( ObjectId anObjectId, Object aValue, SetResult aSetResult )
    {
        if ( aValue == null || anObjectId == null || aSetResult == null )
            throw new NullPointerException();
        theObjectId = anObjectId;
        theValue = aValue;
        theSetResult = aSetResult;
    }

    /**
     * Returns the object id of this SetCommand instance.
     *
     * @return the object id
     */
    public ObjectId getObjectId()
    {
        return theObjectId;
    }

    /**
     * Returns the value of this SetCommand instance. This is the value that shall be set to a device, or to an internal
     * value of the component.
     *
     * @return the value
     */
    public Object getValue()
    {
        return theValue;
    }

    /**
     * Returns the result of this SetCommand instance.
     */
    public SetResult getResult()
    {
        return theSetResult;
    }

    /**
     * Sets the "failure" error result of this SetCommand instance.
     */
    public void setErrorResult()
    {
        // Records failure only; success has to be recorded through the holder returned by
        // getResult.
        theSetResult.setSuccessful( false );
    }
}
// end of SetCommand class

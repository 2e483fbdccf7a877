/*
 * Holds one pending set request: the target object id, the value to write and the SetResult
 * through which the outcome is reported. The constructor rejects a null id, value or result with a
 * NullPointerException, so none of the getters can return null.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommand;

public class SetCommand
        implements ICommand {
    
    private ObjectId theObjectId;
    private SetResult theSetResult;
    private Object theValue;
    
    /** Creates a new instance of SetCommand */
    public SetCommand(ObjectId anObjectId, Object aValue, SetResult aSetResult) {
        
        if((null == anObjectId) || (null == aSetResult) || (null == aValue)){
            
            throw new NullPointerException();
            
            
            
        }else{
            
            theObjectId = anObjectId;
            theValue = aValue;
            theSetResult = aSetResult;
            
        }
    }
    
    
    
    public ObjectId getObjectId (){
        
        return theObjectId;
        
    }
    
    
    public Object getValue(){
        
        return theValue;
        
    }
    
    
    public SetResult getResult(){
        
        return theSetResult;
        
    }
    
    
    /**
     * The failure is recorded on the same SetResult object the creator passed in, so whoever holds
     * that object sees it.
     */
    public void setErrorResult(){
        
        theSetResult.setSuccessful(false);
        
    }
    
    
    
}

package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommand;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.util.ApcQueue;

/**
 * This is the class that runs setters for our external device (so to speak).
 *
 * We append SetCommands to an ApcQueue object. We pull
 * the current SetCommand and execute each one fairly soon after it appears in our
 * queue.
 *
 * If one 'set' type command is followed by another then we first execute the first
 * then we execute the second.
 *
 * We can suspend the pulse of our thread with the use of suspend and resume
 * methods.
 */

public class SetRequestRunner
implements Runnable {

    private ApcQueue theQueue = new ApcQueue();

    private boolean theContinueFlag = true;

    private IIndependentPowerSource theIndependentPowerSource;

    private Thread thisThread;


    private Object theSuspendObject = new Object();

    private boolean theSuspendFlag;


   /**
     * Creates a new instance of SetRequestRunner.
     * Pass the instance of the independent power source that was instantiated within the
     * micro link power source; it executes the commands.
     */

    public SetRequestRunner(IIndependentPowerSource anIndependentPowerSource){

        theIndependentPowerSource = anIndependentPowerSource;

    }

    /**
     * Queues a command, or executes it directly when called from the runner thread.
     */

    public void append(ICommand aCommand){

        if (M11Debug.Invocations) M11Debug.enter(this);

        //If the queue is not null
        if (null != theQueue){

            //If we're currently in our own thread
            if (thisThread == Thread.currentThread()){

                // A command appended from the runner thread runs at once instead of going to the
                // back of the queue.
                theIndependentPowerSource.executeCommand (aCommand);

            //If we're not currently in our own thread
            }else{

                //Append to our queue
                theQueue.append (aCommand);

            }//IF IN OWN THREAD


        }//IF QUEUE NULL

        if (M11Debug.Invocations) M11Debug.exit(this);

    }


    public void start(){

        if (M11Debug.Invocations) M11Debug.enter(this);

        //If there is no thread associated w/ us
        if (null == thisThread){

            // Only one thread runs at a time, because start does nothing while a thread exists.
            // The thread is a daemon, so it does not keep the JVM alive.
            theContinueFlag = true;

            thisThread = new Thread (this, this.getClass().toString());
            thisThread.setDaemon(true);
            thisThread.start();

        }

        if (M11Debug.Invocations) M11Debug.exit(this);

    }



    public void stop(){

        if (M11Debug.Invocations) M11Debug.enter(this);

        // The flag is cleared before the interrupt so the loop does not begin another pass.
        // Commands still queued are dropped without being executed, and their results are not set
        // by this runner.
        theContinueFlag = false;


        if (null != thisThread){

            //Wake the thread so it can finish
            thisThread.interrupt();

            //Blow away the current queue
            theQueue = new ApcQueue();

            thisThread = null;

        }

        if (M11Debug.Invocations) M11Debug.exit(this);

    }


    public void suspend (){

        if (M11Debug.Invocations) M11Debug.enter(this);

        // Suspension takes effect at the top of the next loop pass. A command already executing
        // finishes first.
        theSuspendFlag = true;

        if (M11Debug.Invocations) M11Debug.exit(this);


    }



    public void resume (){

        if (M11Debug.Invocations) M11Debug.enter(this);

        //Wake the runner if it is waiting while suspended
        synchronized (theSuspendObject){

            theSuspendFlag = false;

            // notify wakes the single runner thread if it is waiting.
            theSuspendObject.notify();

        }

        if (M11Debug.Invocations) M11Debug.exit(this);

    }


    public void run(){

        if(M11Debug.Invocations) M11Debug.enter(this);

        //While we're still in business
        while(theContinueFlag){

            if (theSuspendFlag){

                synchronized (theSuspendObject){

                    try{

                        //Wait until resumed
                        if (theSuspendFlag) theSuspendObject.wait();

                    }catch (Exception ex){ break; }

                }

            }


            try{

                // Each pass executes one queued command and then pauses 50 ms, so about 20
                // commands run per second at most.
                theIndependentPowerSource.executeCommand ((ICommand)theQueue.get());

                thisThread.sleep (50);


            }catch (InterruptedException ex){

                // An interrupt during the pause ends the loop, which is how stop ends the thread.
                theContinueFlag = false;

            }


        }


        if(M11Debug.Invocations) M11Debug.exit(this);

    }




}

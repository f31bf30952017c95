/*
 * Captures a c, a DownBean and an address so that c.access$4000 is called with them on whichever
 * thread runs this Runnable.
 */
package com.welrerio.ge.service;

import com.welrerio.ge.bean.DownBean;

class DownStartRunnable implements Runnable
{
    private final c parentTask;
    private final DownBean downBean;
    private final String address;
    
    DownStartRunnable(c parentTask,DownBean downBean,String address)
    {
    this.parentTask=parentTask;
    this.downBean=downBean;
    this.address=address;
        
    }
    @Override
    public void run()
    {
        
        c.access$4000(parentTask,downBean,address);
    }

}

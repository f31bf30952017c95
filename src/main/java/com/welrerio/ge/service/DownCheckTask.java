/*
 * Timer task that, when it fires, either restarts a download for a DownLoaderBean or gives up and
 * reports an error, then cancels its Timer. The decision is made only while parentTask.y is null.
 * While parentTask.x exceeds the bean's request count and the bean is not cancelled, the count is
 * raised, and in downloaderMode 1 a new c is submitted to parentTask.a.threadPoolExecutor.
 * Otherwise the listener gets onDownError with code 5 and the bean is reset.
 */
package com.welrerio.ge.service;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;

import java.util.Timer;
import java.util.TimerTask;

class DownCheckTask extends TimerTask
{   
    private final c parentTask;
    private final DownLoaderBean bean;
    private final Timer timer;
    
    DownCheckTask(c parentTask,DownLoaderBean bean,Timer timer)
    {
        super();
        
        this.parentTask=parentTask;
        this.bean=bean;
        this.timer=timer;
    }
    private void checkDown(DownLoaderBean bean2)
    {
        if(parentTask.y==null){
            c.access$4100(parentTask, true);
            if(parentTask.x>bean.getRequestDownNum()&& !bean.isCancelDown()){
                bean.setRequestDownNum(bean.getRequestDownNum()+1);
                bean.setRunning(true);
                DownBean downBean=bean.getDownBean();
                // Other modes only raise the count and mark the bean running, without submitting a
                // new task.
                switch (parentTask.a.downloaderMode) {
		
				case 1:
		        	
		        	parentTask.a.L(bean.getId()+" 号下载空间，下载为，AOUT_MD5_VERIFY  自动验证md5模式,因down 请求超时，重新开启");
		        	c downTask=null;
		        	// Resumes with the stored path and MD5 only when both are non-null and
		        	// non-empty; otherwise starts from the bean alone.
		        	if(downBean!=null&&downBean.getAbsoluteMd5()!=null&&downBean.getAbsolutePath()!=null&&
		        	   downBean.getAbsoluteMd5().length()>0&&downBean.getAbsolutePath().length()>0 ){
		        		
		        		downTask=new c(parentTask.a,bean,downBean.getAbsolutePath(),downBean.getAbsoluteMd5());
		        	}else {
		        		
		        		downTask=new c(parentTask.a,bean);
					}
		        	
		        	parentTask.a.threadPoolExecutor.execute(downTask);
					break;
				}
            }else {
            	parentTask.a.L(bean.getId()+" 号下载空间，下载为，AOUT_MD5_VERIFY  自动验证md5模式,因down 请求超时，而且已经超过了最大的错误次数,提示错误吧");
            	DownBean downBean=bean.getDownBean();
            	if(parentTask.a.listener!=null){
            		
            		parentTask.a.listener.onDownError(downBean,5);
            	}
            	// The reset leaves the bean cancelled, with no DownBean and a zero count, so a
            	// later check takes this branch again and does not restart.
            	bean.setDownBean(null);
            	bean.setRequestDownNum(0);
            	bean.setRunning(false);
            	bean.setCancelDown(true);
			}
        }
        // Cancels the whole Timer, also when parentTask.y is set, so a check scheduled on this
        // Timer runs at most once.
        timer.cancel();
    }
    @Override
    public void run()
    {
	    try
	    {
	    checkDown(bean);    
	    }catch (Exception e) {
		
	    // Exceptions from the check are caught and passed to parentTask.a.L, so they do not end
	    // the Timer thread.
	    parentTask.a.L(e);
	    }
    
    }

}

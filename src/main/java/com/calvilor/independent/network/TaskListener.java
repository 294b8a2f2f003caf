/*
 * Callbacks for an HttpTask: started, progress, failed with its error, cancelled, and completed
 * with its Response; getListenName supplies a name.
 */
package com.calvilor.independent.network;

public interface TaskListener {
    public String getListenName();
    
    public void taskStarted(HttpTask task);
    
    public void taskProgress(HttpTask task, Progress progress);
    
    public void taskFailed(HttpTask task, Throwable error);
    
    public void taskCancelled(HttpTask task);
    
    public void taskCompleted(HttpTask task, Response response);
    
}

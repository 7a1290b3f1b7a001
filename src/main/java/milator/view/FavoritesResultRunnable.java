/*
 * Carries a favorites task outcome so that FavoritesController can post it to the UI thread, where
 * run passes every captured value unchanged to onTaskFinished.
 */
package milator.view;

class FavoritesResultRunnable implements Runnable {
	final FavoritesController outer;
    final int code;
    final boolean error;
    final String errorMsg;
    final Object result;

    FavoritesResultRunnable(FavoritesController outer,int code,boolean error,String errorMsg,Object result){
      this.outer = outer;
      this.code = code;
      this.error = error;
      this.errorMsg = errorMsg;  
      this.result = result;
    }
    public void run(){
    	outer.onTaskFinished(code,error,errorMsg,result);
    }
}

/*
 * Captures every argument of a catalog load callback so that StationCatalogLoader can post it to
 * the UI thread. run then calls handleLoadResult with the same values in the same order. The
 * fields are final, so each instance carries one fixed result.
 */
package milator.view;

import java.util.Vector;

class LoadResultRunnable implements Runnable {
	final StationCatalogLoader outer;
	final int country;
    final int catalogType;
    final String name;
    final int status;
    final Vector stations;
    final boolean error;
    final String errorMessage;
	
    LoadResultRunnable(StationCatalogLoader outer,int country,int catalogType,String name,int status,Vector stations,boolean
    		error, String errorMessage){
      this.outer = outer;
      this.country = country;
      this.catalogType = catalogType;
      this.name = name;
      this.status = status;
      this.stations = stations;  
      this.error = error;
      this.errorMessage = errorMessage;
    }
    public void run(){
    	outer.handleLoadResult(country, catalogType, name, status, stations,error, errorMessage);
    }
}

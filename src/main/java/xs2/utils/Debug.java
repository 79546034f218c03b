/*
 * Prints log lines to standard output and throwable stack traces to standard error, flushing both;
 * isEnabled reports a flag that starts false.
 */
package xs2.utils;

public class Debug {
	static boolean enabled = false;
	
	public static void debugThrowable(String msg, Throwable e){
		log( msg + ": " + e.getMessage());
		
		System.out.flush();
		e.printStackTrace();
		System.err.flush();
	}
	
	public static void log(String msg){
		System.out.println(msg);
	}

	public static boolean isEnabled(){
		return enabled;
	}
}

/*
 * Wraps a java.util.logging Logger whose on-switch, level and handler are read from system
 * properties once, when the class loads. Each level method checks the switch and the configured
 * level before calling logp, so nothing is logged unless pesLog is On. The printStackTrace
 * overloads always print to standard error, and also log the trace only when logging is on and the
 * handler is a FileHandler.
 */
package com.qualara.pesworker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PESLogger {

    private static final Logger sLogger = Logger.getLogger("com.qualara.pesworker");

    /**
     * Stays false unless the pesLog property equals "On", ignoring case.
     */
    private static boolean sIsLogOn = false;

    /**
     * Kept at INFO when pesLog.level is missing or matches none of the names below.
     */
    private static Level sLogLevel = Level.INFO;

    /**
     * Replaced only when pesLog.handler is "file" and the FileHandler opens; on IOException the
     * console handler stays.
     */
    private static Handler sLogHandler = new ConsoleHandler();
    
    static {
        
        if("On".equalsIgnoreCase(System.getProperty("pesLog"))){
            sIsLogOn = true;
        }
        String option = System.getProperty("pesLog.level");
        if("severe".equalsIgnoreCase(option)){
            sLogLevel = Level.SEVERE;
        }else if("warning".equalsIgnoreCase(option)){
            sLogLevel = Level.WARNING;
        }else if("info".equalsIgnoreCase(option)){
            sLogLevel = Level.INFO;
        }else if("fine".equalsIgnoreCase(option)){
            sLogLevel = Level.FINE;
        }else if("finer".equalsIgnoreCase(option)){
            sLogLevel = Level.FINER;
        }else if("finest".equalsIgnoreCase(option)){
            sLogLevel = Level.FINEST;
        }else if("all".equalsIgnoreCase(option)){
            sLogLevel = Level.ALL;
        }
        
        option = System.getProperty("pesLog.handler");
        if("console".equalsIgnoreCase(option)){
            sLogHandler = new ConsoleHandler();
        }else if("file".equalsIgnoreCase(option)) {
            try {
                // The single-argument constructor does not append, so an existing log.txt in the
                // working directory is overwritten.
                sLogHandler = new FileHandler("log.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        sLogger.setLevel(sLogLevel);
        // The handler needs the level too, because a ConsoleHandler defaults to INFO and would
        // drop FINE and lower records that the logger lets through.
        sLogHandler.setLevel(sLogLevel);
        sLogger.addHandler(sLogHandler);
        sLogHandler.setFormatter(new ShortFormatter());
        
        // Removes the root logger's default handlers so records passed up from this logger are not
        // printed a second time.
        Handler[] handlers = Logger.getLogger("").getHandlers(); 
        for (Handler handler : handlers) { 
            Logger.getLogger("").removeHandler(handler); 
        } 
        
    }

    public static void finest(String className, String methodName, String message) {
        // The configured level must be at or below the method's level; with FINE (500) set, 500 <=
        // 300 for FINEST is false and the call is skipped.
        if( sIsLogOn && sLogLevel.intValue() <= Level.FINEST.intValue()){
            sLogger.logp(Level.FINEST, className, methodName, message);
        }
    }
    
    public static void finer(String className, String methodName, String message) {
        if( sIsLogOn && sLogLevel.intValue() <= Level.FINER.intValue()){
            sLogger.logp(Level.FINER, className, methodName, message);
        }
    }

    public static void fine(String className, String methodName, String message) {
        if( sIsLogOn && sLogLevel.intValue() <= Level.FINE.intValue()){
            sLogger.logp(Level.FINE, className, methodName, message);
        }
    }

    public static void info(String className, String methodName, String message) {
        if( sIsLogOn && sLogLevel.intValue() <= Level.INFO.intValue()){
            sLogger.logp(Level.INFO, className, methodName, message);
        }
    }

    public static void warning(String className, String methodName, String message) {
        if( sIsLogOn && sLogLevel.intValue() <= Level.WARNING.intValue()){
            sLogger.logp(Level.WARNING, className, methodName, message);
        }
    }

    public static void severe(String className, String methodName, String message) {
        if( sIsLogOn && sLogLevel.intValue() <= Level.SEVERE.intValue()){
            sLogger.logp(Level.SEVERE, className, methodName, message);
        }
    }

    /**
     * Logs through sLogger.log rather than the gated methods, so the SEVERE record is written
     * whenever the file handler is in use.
     */
    public static void printStackTrace(Exception exception) {
        exception.printStackTrace();
        if (sIsLogOn && (sLogHandler instanceof FileHandler)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            exception.printStackTrace(new PrintStream(out));
            try {
                sLogger.log(Level.SEVERE, out.toString("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as the Exception overload, for an Error.
     */
    public static void printStackTrace(Error error) {
        error.printStackTrace();
        if (sIsLogOn && (sLogHandler instanceof FileHandler)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            error.printStackTrace(new PrintStream(out));
            try {
                sLogger.log(Level.SEVERE, out.toString("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isLogOn() {
        return sIsLogOn;
    }

}

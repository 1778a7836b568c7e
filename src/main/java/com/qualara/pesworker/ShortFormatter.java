package com.qualara.pesworker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class ShortFormatter extends Formatter {

    @Override
    public synchronized String format(LogRecord record) {

        StringBuffer sb = new StringBuffer();

        // Get and format the message
        sb.append(formatMessage(record));

        // Add the source class name, or the logger name if there is none
        boolean hasSource = record.getSourceClassName() != null && record.getSourceClassName().length() > 0;
        if (hasSource) {
            sb.append(" - ");
            sb.append(record.getSourceClassName());
        } else {
            sb.append(record.getLoggerName());
        }

        // Add the method name if it exists
        if (record.getSourceMethodName() != null && record.getSourceMethodName().length() > 0) {
            if (hasSource) {
                sb.append(".");
            } else {
                sb.append(" - ");
            }
            sb.append(record.getSourceMethodName());
        }

        // print stack trace if LogRecord contains Throwable
        Throwable throwable = record.getThrown();
        if (throwable != null) {
            try {
                StringWriter sr = new StringWriter();
                PrintWriter pw = new PrintWriter(sr);
                throwable.printStackTrace(pw);
                pw.close();
                sb.append(sr.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString() + "\n";
    }

}

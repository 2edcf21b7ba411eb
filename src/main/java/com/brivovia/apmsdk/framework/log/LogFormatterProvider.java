package com.brivovia.apmsdk.framework.log;

import com.brivovia.apmsdk.framework.log.impl.ANRLogFormatter;
import com.brivovia.apmsdk.framework.log.impl.ActionLogFormatter;
import com.brivovia.apmsdk.framework.log.impl.FatalLogFormatter;
import com.brivovia.apmsdk.framework.log.impl.SystemLogFormatter;

public class LogFormatterProvider {

    /**
     * By log type: 1 text, 2 action, 3 mark (posted as an action), 4 fatal, 5 ANR; null for any
     * other type.
     */
    public LogFormatter get(int logType) {
        switch (logType) {
            case 1:
                return new SystemLogFormatter();
            case 2:
            case 3:
                return new ActionLogFormatter();
            case 4:
                return new FatalLogFormatter();
            case 5:
                return new ANRLogFormatter();
        }
        return null;
    }
}

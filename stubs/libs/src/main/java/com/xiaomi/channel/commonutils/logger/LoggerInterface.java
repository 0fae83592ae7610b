// Stand-in for the Xiaomi MiPush SDK logger, which no registry serves: there is no MiPush to log.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);
    void log(String content);
    void log(String content, Throwable t);
}
